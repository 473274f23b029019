package ec.ideas.lacteossanisidro;

/**
 * The client editor of the profiles other than 10; the same screen as actCliente with its own
 * static cliente.
 */
public class actClient extends actCliente {
    public static Cliente cliente;

    @Override
    protected Cliente getCliente() {
        return cliente;
    }

    @Override
    protected void setCliente(Cliente valor) {
        cliente = valor;
    }
}
