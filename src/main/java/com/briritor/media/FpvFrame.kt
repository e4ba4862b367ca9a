/*
 * Holds one reusable frame as separate Y, U and V byte buffers sized for 1280 by 720 luma. put
 * splits a source buffer into the three planes by format, and clear resets positions and limits
 * between frames.
 */
package com.briritor.media

import java.nio.ByteBuffer
import app.util2.AppLog

private class FpvFrame {

    val yBuff: ByteBuffer = ByteBuffer.allocate(1280 * 720)
    val uBuff: ByteBuffer = ByteBuffer.allocate(1280 * 720 / 2)
    val vBuff: ByteBuffer = ByteBuffer.allocate(1280 * 720 / 2)

    fun clear() {
        yBuff.clear()
        uBuff.clear()
        vBuff.clear()
    }

    protected fun finalize() {
        AppLog.log("FpvRender", "FpvFrame被回收了")
    }

    fun put(yuvBuffer: ByteBuffer, ySize: Int, uvSize: Int, format: Int) {
        when(format){
            19->{
                // Formats 19 and 20 copy whole planes into the backing arrays, with U first for 19
                // and V first for 20, and leave buffer positions unchanged.
                yuvBuffer.get(yBuff.array(), 0, ySize)
                yuvBuffer.get(uBuff.array(), 0, uvSize)
                yuvBuffer.get(vBuff.array(), 0, uvSize)
            }
            20->{
                yuvBuffer.get(yBuff.array(), 0, ySize)
                yuvBuffer.get(vBuff.array(), 0, uvSize)
                yuvBuffer.get(uBuff.array(), 0, uvSize)
            }
            21->{
                yuvBuffer.get(yBuff.array(), 0, ySize)
                // Here uvSize counts interleaved bytes, so 8 bytes give 4 to each chroma buffer;
                // 21 starts with U, 39 with V.
                for (i in 0 until uvSize) {
                    if (i % 2 == 0) {
                        uBuff.put(yuvBuffer.get())
                    } else {
                        vBuff.put(yuvBuffer.get())
                    }
                }
                // After flip, each buffer is readable from zero up to the bytes written, so clear
                // must run before the next interleaved put.
                uBuff.flip()
                vBuff.flip()
            }
            39->{
                yuvBuffer.get(yBuff.array(), 0, ySize)
                for (i in 0 until uvSize) {
                    if (i % 2 == 0) {
                        vBuff.put(yuvBuffer.get())
                    } else {
                        uBuff.put(yuvBuffer.get())
                    }
                }
                uBuff.flip()
                vBuff.flip()

            }
            else->{
                TODO("暂不支持其它格式")
            }
        }

    }
}
