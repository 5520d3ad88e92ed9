// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

/** How a resize layer interpolates. */
public enum ResizeMethod {
    BILINEAR, NEAREST
}
