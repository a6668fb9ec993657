// Stand-in for the host platform, written for this project.
package kd.bos.metadata.dao;

/**
 * Kinds of metadata.
 */
public enum MetaCategory {
    Form, Entity
}
