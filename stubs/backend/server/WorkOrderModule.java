/* Part of the replacement backend (see Backend). */
package server;

public class WorkOrderModule implements Backend.Module {
    @Override
    public void register(Backend backend) {
    }
}
