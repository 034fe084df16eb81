/* Part of the replacement backend (see Backend). */
package server;

public class StorageModule implements Backend.Module {
    @Override
    public void register(Backend backend) {
    }
}
