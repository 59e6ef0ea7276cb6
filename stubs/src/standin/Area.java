package standin;

/**
 * One area of the app's back end: registers its routes, whose handlers work on the store. To add
 * an area, write a class that implements this and list it in StandInServer.AREAS.
 */
public interface Area {
    void register(Router router, Store store, Otps otps);
}
