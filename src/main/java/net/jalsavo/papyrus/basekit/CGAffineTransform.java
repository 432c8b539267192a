package net.jalsavo.papyrus.basekit;

/**
 * An affine transform as in Core Graphics: x' = a*x + c*y + tx, y' = b*x + d*y + ty.
 */
public class CGAffineTransform {
    public float a;
    public float b;
    public float c;
    public float d;
    public float tx;
    public float ty;

    public CGAffineTransform(float a, float b, float c, float d, float tx, float ty) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.tx = tx;
        this.ty = ty;
    }

    public static CGAffineTransform identity() {
        return new CGAffineTransform(1, 0, 0, 1, 0, 0);
    }
}
