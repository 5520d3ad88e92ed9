// Stand-in for the outside package `uni_extensions.common`: the id a layer should have when validated, and whether
// to validate its raw run and its quantized run. `empty` (no id, nothing validated) means "no breadcrumbs".
package uni_extensions.common;

import java.io.Serializable;
import java.util.Objects;

public class FeBreadcrumbs implements Serializable {
    public static final FeBreadcrumbs empty = new FeBreadcrumbs("", false, false);

    public final String id;
    public final boolean validateRaw;
    public final boolean validateQuantized;

    public FeBreadcrumbs(String id, boolean validateRaw, boolean validateQuantized) {
        this.id = id;
        this.validateRaw = validateRaw;
        this.validateQuantized = validateQuantized;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FeBreadcrumbs)) return false;
        FeBreadcrumbs b = (FeBreadcrumbs) o;
        return validateRaw == b.validateRaw && validateQuantized == b.validateQuantized && Objects.equals(id, b.id);
    }

    @Override
    public int hashCode() { return Objects.hash(id, validateRaw, validateQuantized); }

    @Override
    public String toString() { return "FeBreadcrumbs(" + id + ", " + validateRaw + ", " + validateQuantized + ")"; }
}
