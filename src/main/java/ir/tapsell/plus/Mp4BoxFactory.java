/*
 * Maps MP4 box type codes to box objects through one shared instance.
 */
package ir.tapsell.plus;

final class Mp4BoxFactory extends BoxFactoryBase {
    static final Mp4BoxFactory instance = new Mp4BoxFactory();


    @Override
    public final Mp4Box createBox(String type, byte[] userType, String parent) {
        if ("moov".equals(type)) {
            return new MoovBox();
        }
        if ("mvhd".equals(type)) {
            return new MvhdBox();
        }
        // The "moov" and "mvhd" types get dedicated classes and every other type gets a
        // GenericBox. The userType and parent arguments do not affect the choice.
        return new GenericBox(type);
    }
}
