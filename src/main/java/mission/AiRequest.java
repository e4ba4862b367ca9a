package mission;

/**
 * The five values of an AI target-point command, in the order they are sent.
 */
public class AiRequest {
    public int firstValue;
    public int secondValue;
    public int thirdValue;
    public int fourthValue;
    public int fifthValue;
}
