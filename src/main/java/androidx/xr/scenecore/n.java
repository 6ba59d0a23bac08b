/*
 * A UnaryOperator over the environment's current value. Kind 0 treats the input as a GltfModel and
 * passes it, with the held SpatialEnvironment and the captured model, to SpatialEnvironment.a; any
 * other kind does the same with ExrImage and b.
 */
package androidx.xr.scenecore;

import java.util.function.UnaryOperator;

public final class n implements UnaryOperator {
    // Selects whether the geometry or the skybox is replaced.
    public final int a;
    public final SpatialEnvironment b;
    public final Object c;

    public n(SpatialEnvironment spatialEnvironment, Object argument, int kind) {
        this.a = kind;
        this.b = spatialEnvironment;
        this.c = argument;
    }

    /**
     * In both calls the captured object c goes before the value that apply receives, and a value
     * of the wrong type for the kind throws ClassCastException.
     */
    @Override
    public final Object apply(Object value) {
        switch (this.a) {
            case 0:
                {
                    GltfModel gltfModel = (GltfModel) value;
                    return SpatialEnvironment.a(this.b, (GltfModel) this.c, gltfModel);
                }
            default:
                {
                    ExrImage exrImage = (ExrImage) value;
                    return SpatialEnvironment.b(this.b, (ExrImage) this.c, exrImage);
                }
        }
    }
}
