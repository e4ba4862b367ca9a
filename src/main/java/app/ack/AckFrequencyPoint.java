/*
 * Parses a count-prefixed list of shorts and keeps both the count and the list.
 */
package app.ack;

import protocol.frame.ExtraData;
import java.util.Arrays;

/**
 * 获取多频机当前使用的频段信息
 */
public class AckFrequencyPoint extends BaseMessage {

    private  short frequencyPointNumber;
    private short[]frequencyPointArray;


    /**
     * Returns the parsed array itself, not a copy.
     */
    public short[] getFrequencyPointArray() {
        return frequencyPointArray;
    }

    /**
     * The first short gives the number of entries, and that many shorts follow; a count of 2
     * followed by 10 and 20 yields [10, 20]. A negative count such as -3 becomes an empty array
     * through Math.max, so nothing more is read.
     */
    public void readPayload(ExtraData extraData) {

        super.parseHeader(extraData);
        frequencyPointNumber=extraData.reader().readShort();
        frequencyPointArray=new short[Math.max(0, frequencyPointNumber)];
        for (int i=0;i<frequencyPointArray.length;i++){
            frequencyPointArray[i]=extraData.reader().readShort();
        }
    }

    @Override
    public String toString() {
        return "AckFrequencyPoint{" +
                "frequencyPointNumber=" + frequencyPointNumber +
                ", frequencyPointArray=" + Arrays.toString(frequencyPointArray) +
                '}';
    }
}
