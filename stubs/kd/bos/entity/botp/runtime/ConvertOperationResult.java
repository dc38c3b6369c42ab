/* Stand-in for the host platform that loads these plug-ins (not its code): the outcome of a push, holding the target bills it made. */
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IRefrencedataProvider;

/**
 * Holds success with target bills or failure with a message; release just empties the list,
 * ignoring its arguments.
 */
public class ConvertOperationResult {

    private final boolean success;

    private final String message;

    private List<DynamicObject> targets;

    public ConvertOperationResult(List<DynamicObject> targets) {
        this.success = true;
        this.message = "";
        this.targets = targets;
    }

    public ConvertOperationResult(String message) {
        this.success = false;
        this.message = message;
        this.targets = new ArrayList<>();
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public List<DynamicObject> loadTargetDataObjects(IRefrencedataProvider provider, MainEntityType type) {
        provider.fillReferenceData(targets.toArray(), type);
        return targets;
    }

    public void release(IRefrencedataProvider provider, MainEntityType type) {
        targets = new ArrayList<>();
    }
}
