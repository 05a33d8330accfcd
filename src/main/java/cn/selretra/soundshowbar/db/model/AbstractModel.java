/*
 * Empty abstract base over BaseModel, extended by the table model classes.
 */
package cn.selretra.soundshowbar.db.model;

public abstract class AbstractModel<T> implements BaseModel<T> {

}
