/*
 * Adds no fields or methods to BaseEntity; it only gives this result a type of its own.
 */
package cn.selretra.soundshowbar.entity;

public class RegisterEntity extends BaseEntity {
}
