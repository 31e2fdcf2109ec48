package binary

import java.io.RandomAccessFile

/**
 * Reads the big-endian integers of font file tables (TrueType/OpenType), either from the file's
 * current position or from a byte array at a given index.
 */
object BigEndianReader {
    fun readInt(file: RandomAccessFile): Int = file.readInt()

    fun readUShort(file: RandomAccessFile): Int = file.readUnsignedShort()

    fun readUShort(bytes: ByteArray, index: Int): Int =
        ((bytes[index].toInt() and 0xff) shl 8) or (bytes[index + 1].toInt() and 0xff)
}
