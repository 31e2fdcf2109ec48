package com.epson.lwprint.sdk.core.command

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

// Job 43: the rules a print job rests on: how a status is judged before and during a job, and how
// a row of dots is packed for the printer.
class CommandFilterTest {
    private val filter = CommandFilter()
    private val model = PrintCoreModelNumber.PrintCoreModelNumberLWZ5000

    private fun judge(demand: DemandOperation, phase: DevicePhase, st: Int, er: Int) =
        filter.getOperationFromStatus(demand, phase, PrintCoreStatus.valueOf(st), PrintCoreDeviceStatus.valueOf(er), model).value

    @Test
    fun statusIsJudgedByPhase() {
        val status = filter.parseStatus(byteArrayOf(0, 0, 6, 0x10, 0, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0, 7), 16)
        assertEquals(mapOf("ST" to 0, "ER" to 0, "TW" to 6, "TR" to 0x10, "PP" to 3, "JI" to 7),
            status.filterKeys { it in setOf("ST", "ER", "TW", "TR", "PP", "JI") })

        filter.setLwStatus(status)
        filter.setPrintParameters(mapOf("ParameterKeyTapeWidth" to 4, "ParameterKeyTapeWidthConfirmationRequired" to 1))
        assertEquals(OperationMode.OperationModeDeviceTapeWidthDiffers.value, judge(DemandOperation.DemandOperationPrint, DevicePhase.DevicePhaseIdle, 0, 0))
        filter.setPrintParameters(mapOf("ParameterKeyTapeWidth" to 6, "ParameterKeyTapeWidthConfirmationRequired" to 1))
        assertEquals(0, judge(DemandOperation.DemandOperationPrint, DevicePhase.DevicePhaseIdle, 0, 0))
        // A busy printer is in use before a job; refused access means another device holds it.
        assertEquals(-4, judge(DemandOperation.DemandOperationTapeFeed, DevicePhase.DevicePhaseIdle, 1, 0))
        assertEquals(-6, judge(DemandOperation.DemandOperationPrint, DevicePhase.DevicePhaseOccupation, 0, 0))
        // Tape end while printing can be resumed; the same error before a job is reported as is.
        assertEquals(OperationMode.OperationModeReprint.value, judge(DemandOperation.DemandOperationPrint, DevicePhase.DevicePhasePrintProcessing, 1, 66))
        assertEquals(66, judge(DemandOperation.DemandOperationPrint, DevicePhase.DevicePhaseIdle, 0, 66))
    }

    @Test
    fun rowsAndFramesAreEncoded() {
        val row = ByteArray(10) { if (it == 0 || it == 9) 0 else -1 }
        val raster = ByteArray(2)
        assertEquals(0, filter.convertBitmapToRaster(10, 1, row, raster))
        assertArrayEquals(byteArrayOf(0x80.toByte(), 0x40), raster)

        val buffer = ByteArray(32)
        val n = filter.createPageEnvironmentCommand(buffer, 300, 64, 2, 4)
        assertArrayEquals(byteArrayOf(0x1B, 0x7B, 12, 'L'.code.toByte(), 0x2C, 1, 0, 0, 64, 0, 2, 0, 4, 0xBF.toByte(), 0x7D),
            buffer.copyOf(n))
    }
}
