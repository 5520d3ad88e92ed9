// Stand-in for the outside package uni.model.model.uni.layer.
package uni.model.model.uni.layer;

/** The element type of a network input. */
public enum PlaceholderDtype {
    FLOAT32, INT8, UINT8
}
