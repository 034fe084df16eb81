/* Part of the replacement backend (see Backend). */
package server;

public class ReportModule implements Backend.Module {
    @Override
    public void register(Backend backend) {
    }
}
