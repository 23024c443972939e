/*
 * Resolves host names for OkHttp through the system resolver and moves IPv4 addresses ahead of
 * IPv6 ones, rethrowing a NullPointerException from the lookup as an UnknownHostException that
 * keeps it as the cause.
 */
package com.dorvalix.postgraduatestudent.network

import java.net.Inet4Address
import java.net.InetAddress
import java.net.UnknownHostException

import okhttp3.Dns

class ApiDns : Dns {
    @Throws(UnknownHostException::class)
    override fun lookup(hostname: String): List<InetAddress> {
        return try {
            val addresses: MutableList<InetAddress> = ArrayList()
            val systemAddresses =
                    InetAddress.getAllByName(hostname)
            for (address in systemAddresses) {
                // IPv4 addresses are tried first
                if (address is Inet4Address) {
                    // Inserting at index 0 reverses the IPv4 order: resolved A4, B6, C4 becomes
                    // C4, A4, B6.
                    addresses.add(0, address)
                } else {
                    addresses.add(address)
                }
            }
            addresses
        } catch (e: NullPointerException) {
            val unknownHostException =
                    UnknownHostException("Broken system behaviour")
            unknownHostException.initCause(e)
            throw unknownHostException
        }
    }
}
