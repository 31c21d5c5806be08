// faceDemo only declares a static field of this type and calls none of its members.
public class sobel {
}
