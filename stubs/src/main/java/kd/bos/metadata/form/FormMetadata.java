// Stand-in for the host platform, written for this project.
package kd.bos.metadata.form;

/**
 * A form's metadata: the entity it edits.
 */
public class FormMetadata {
    private final String entityId;

    public FormMetadata(String entityId) {
        this.entityId = entityId;
    }

    public String getEntityId() {
        return entityId;
    }
}
