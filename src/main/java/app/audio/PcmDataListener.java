package app.audio;

/**
 * The recorder passes the same array each time; copy before keeping it.
 */
public interface PcmDataListener {
    /**
     * 当获取pcm数据是回调
     * @param pcmData bytes
     * @param offset 有效数据起始位置
     * @param size offset+size为该pcm数据有效范围
     */
    void onPcmData(byte[] pcmData, int offset, int size);
}
