/*
 * Holds one string, randCode, beside the BaseEntity fields; it is null until it is set.
 */
package cn.selretra.soundshowbar.entity;

public class VeriCodeEntity extends BaseEntity {
    private String randCode;

    public void setRandCode(String randCode) {
        this.randCode = randCode;
    }

    public String getRandCode() {
        return randCode;
    }
}
