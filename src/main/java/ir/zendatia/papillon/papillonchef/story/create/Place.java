/*
 * Holds one place's title, address, coordinates, uuid, picture and source; note that the
 * constructor takes uuid before source.
 */
package ir.zendatia.papillon.papillonchef.story.create;

class Place {
    String title;
    String address;
    double lat;
    double lon;
    int source;
    String uuid;
    String pic;

    Place(String title, String address, double lat, double lon, String uuid, int source, String pic) {
        this.title = title;
        this.address = address;
        this.lat = lat;
        this.lon = lon;
        this.source = source;
        this.uuid = uuid;
        this.pic = pic;
    }
}
