/*
 * Unpacks a 32-bit sample-flags word from a ByteBuffer into separate fields, and write() packs
 * them back. From the high bits, the layout is 4 reserved bits, then two-bit fields for leading,
 * depends-on, is-depended-on and redundancy, 3 padding bits, 1 difference-sample bit and a 16-bit
 * degradation priority. equals, hashCode and toString all cover the same eight fields.
 */
package ir.tapsell.plus;

import java.nio.ByteBuffer;

public class SampleFlags {

    private byte reserved;
    private byte isLeading;
    private byte dependsOn;
    private byte isDependedOn;
    private byte hasRedundancy;
    private byte paddingValue;
    private boolean isDiffSample;
    private int degradationPriority;

    public SampleFlags(ByteBuffer bb) {
        long flags = BufferReader.readUInt32(bb);
        // For example, flags 0x02010000 gives dependsOn 2 and isDiffSample true, with every other
        // field 0.
        reserved = (byte) ((flags & ~0xFFFFFFFL) >> 28);
        isLeading = (byte) ((flags & 0xC000000L) >> 26);
        dependsOn = (byte) ((flags & 0x3000000L) >> 24);
        isDependedOn = (byte) ((flags & 0xC00000L) >> 22);
        hasRedundancy = (byte) ((flags & 0x300000L) >> 20);
        paddingValue = (byte) ((flags & 0xE0000L) >> 17);
        isDiffSample = (((flags & 0x10000L) >> 16) > 0);
        // The low 16 bits give a priority of 0 to 65535.
        degradationPriority = (int) (flags & 0xFFFF);
    }

    public void write(ByteBuffer bb) {
        int sreserved = reserved;
        int sisLeading = isLeading;
        int sdependsOn = dependsOn;
        int sisDependedOn = isDependedOn;
        int shasRedundancy = hasRedundancy;
        int spaddingValue = paddingValue;
        int sisDiffSample = isDiffSample ? 1 : 0;
        // The shifts mirror the constructor's masks, so a word read and then written comes out
        // unchanged; the priority fills bits 0 to 15 unshifted.
        BufferWriter.writeUInt32(bb,
                (sreserved << 28) |
                        (sisLeading << 26) |
                        (sdependsOn << 24) |
                        (sisDependedOn << 22) |
                        (shasRedundancy << 20) |
                        (spaddingValue << 17) |
                        (sisDiffSample << 16) |
                        (degradationPriority));
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SampleFlags that = (SampleFlags) o;

        if (isLeading != that.isLeading) return false;
        if (reserved != that.reserved) return false;
        if (degradationPriority != that.degradationPriority) return false;
        if (dependsOn != that.dependsOn) return false;
        if (hasRedundancy != that.hasRedundancy) return false;
        if (isDependedOn != that.isDependedOn) return false;
        if (isDiffSample != that.isDiffSample) return false;
        return paddingValue == that.paddingValue;

    }

    @Override
    public int hashCode() {
        // Fields are combined in declaration order with multiplier 31; these are the same fields
        // equals compares, so equal objects hash alike.
        int result = reserved;
        result = 31 * result + isLeading;
        result = 31 * result + dependsOn;
        result = 31 * result + isDependedOn;
        result = 31 * result + hasRedundancy;
        result = 31 * result + paddingValue;
        result = 31 * result + (isDiffSample ? 1 : 0);
        result = 31 * result + degradationPriority;
        return result;
    }

    @Override
    public String toString() {
        return "SampleFlags{" +
                "reserved=" + reserved +
                ", isLeading=" + isLeading +
                ", depOn=" + dependsOn +
                ", isDepOn=" + isDependedOn +
                ", hasRedundancy=" + hasRedundancy +
                ", padValue=" + paddingValue +
                ", isDiffSample=" + isDiffSample +
                ", degradPrio=" + degradationPriority +
                '}';
    }
}
