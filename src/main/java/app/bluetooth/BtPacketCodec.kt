package app.bluetooth


object BtPacketCodec {

    // Packet layout: type, payload length (big-endian, 2 bytes), payload, 8-bit sum of all preceding bytes
    fun buildPacket(type: Byte, vararg payload: Byte): ByteArray {
        val packet = arrayListOf(type)
        if (payload.isNotEmpty()) {
            packet.add((payload.size shr 8 and 0xFF).toByte())
            packet.add((payload.size and 0xFF).toByte())
            packet.addAll(payload.toList())
        } else {
            // An empty payload still writes length 00 00.
            packet.add(0x00)
            packet.add(0x00)
        }
        // Signed bytes sum to the same low 8 bits as unsigned ones; type 0x01 with payload 0x05
        // gives 01 00 01 05, checksum 0x07.
        val sum = packet.sum() and 0xFF
        packet.add(sum.toByte())
        return packet.toByteArray()
    }

    fun readType(data: ByteArray): Int {
        return data[3].toInt()
    }

    fun readFlag(data: ByteArray): Byte {
        return data.first()
    }

    // Bytes 3 to 8 hold the device's MAC address
    fun readMacAddress(data: ByteArray): String {
        return data.asList().subList(3, 9).toByteArray().toHexString(":")
    }
}
