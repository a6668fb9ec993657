// Stand-in for the host platform, written for this project.
package kd.bos.metadata.dao;

import kd.bos.entity.EntityMetadataCache;

/**
 * Finds metadata by number; in the stand-in a form's id is its number.
 */
public class MetadataReader {
    public String loadIdByNumber(String number, MetaCategory category) {
        return EntityMetadataCache.getDataEntityType(number) == null ? null : number;
    }
}
