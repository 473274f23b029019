/*
 * Checks the sales rules with Robolectric and plain objects: Identificacion's document-number
 * checks, and the same checks chosen by document type in Cliente.Validate; the quantity price
 * tiers in Producto.CalculaPrecio; the modulo-11 check digit in SQLite; and invoice validation,
 * access key and numbering in Comprobante. The invoice test must first set the static SQLite.sqlDB
 * and SQLite.usuario, with its Sucursal, because Comprobante takes the branch from there. It then
 * saves one invoice so that the next one draws the following sequence.
 */
package ec.ideas.lacteossanisidro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The rules the client and invoice screens rest on: document numbers, price tiers, invoice
 * validation, its access key and number.
 */
public class ReglasVentaTest extends AppTest {

    @Test
    public void reconoceCedulasYLasTresClasesDeRuc() {
        Identificacion id = new Identificacion();
        // A ten-digit cédula is accepted when its last digit checks; each rejected case below
        // breaks the single rule named in its message, including lengths of 9 and 11.
        assertTrue(id.Validar("1710034065"));
        assertFalse("check digit", id.Validar("1710034066"));
        assertFalse("province 25", id.Validar("2512345675"));
        assertFalse("third digit", id.Validar("1761234564"));
        assertFalse("length", id.Validar("171003406"));
        assertFalse("length", id.Validar("17100340650"));
        // Thirteen-digit RUCs: a natural person's fails when the establishment is 000, and the
        // private (third digit 9) and public (third digit 6) forms each have their own check
        // digit, so changing it fails.
        assertTrue("natural person", id.Validar("1713175071001"));
        assertFalse("establishment 000", id.Validar("1713175071000"));
        assertTrue("private company", id.Validar("1791234561001"));
        assertFalse("private check digit", id.Validar("1791234562001"));
        assertTrue("public", id.Validar("1760001550001"));
        assertFalse("public check digit", id.Validar("1760001560001"));

        // the document type chooses the check
        Cliente cliente = new Cliente(null);
        // Name, address and coordinates are filled so that only the document decides whether
        // Validate(true) returns a message.
        cliente.RazonSocial = "Cliente";
        cliente.NombreComercial = "Tienda";
        cliente.Direccion = "Calle";
        cliente.Lat = -0.18;
        cliente.Lon = -78.48;
        // Each case is type, number and expected outcome: an empty third field means no message.
        // 06 and 00 accept a non-numeric or short number, 08 rejects one, and an empty type
        // rejects even a valid cédula.
        String[][] casos = {{"05", "1710034065", ""}, {"05", "1710034066", "x"}, {"04", "1791234562001", "x"},
                {"06", "AB123", ""}, {"08", "AB12", "x"}, {"00", "123", ""}, {"", "1710034065", "x"}};
        for (String[] caso : casos) {
            cliente.TipoDocumento = caso[0];
            cliente.Nip = caso[1];
            assertEquals(caso[0] + " " + caso[1], caso[2].isEmpty(), cliente.Validate(true).isEmpty());
        }
    }

    @Test
    public void elPrecioBajaPorTramosDeCantidad() {
        Producto leche = new Producto();
        leche.PVP1 = 1.20;
        leche.PVP2 = 0.95;
        leche.PVP3 = 1.10;
        leche.PVP4 = 1.00;
        // Under 4.5 the price is PVP1 (1.20), from 4.5 PVP3 (1.10), from 10 PVP4 (1.00), from 20
        // PVP2 (0.95). Each tier is tested at both ends, and the tier order does not follow the
        // field numbering.
        double[][] tramos = {{1, 1.20}, {4.49, 1.20}, {4.5, 1.10}, {9.99, 1.10}, {10, 1.00}, {19.99, 1.00}, {20, 0.95}};
        for (double[] tramo : tramos)
            assertEquals("cantidad " + tramo[0], tramo[1], leche.CalculaPrecio(tramo[0]), 0.0001);
    }

    @Test
    public void elDigitoVerificadorEsModulo11() {
        // Trace: "1" has weight 2, sum 2, and 11 - 2 = 9. "11" gives 1×2 + 1×3 = 5, so 6. For "6"
        // the sum is 12, 12 mod 11 = 1, and 11 - 1 = 10 becomes 1.
        assertEquals(9, SQLite.DigitoVerificador("1"));
        // the weights go 2..7 from the right and start again at 2
        assertEquals(9, SQLite.DigitoVerificador("1000000"));
        assertEquals(6, SQLite.DigitoVerificador("11"));
        assertEquals("11 gives 0", 0, SQLite.DigitoVerificador("0"));
        assertEquals("10 gives 1", 1, SQLite.DigitoVerificador("6"));
    }

    @Test
    public void laFacturaSeValidaYLlevaClaveDeAccesoYNumero() {
        // Comprobante takes the branch from these statics, so they must be set before the first
        // one is built.
        SQLite.sqlDB = new SQLite(app());
        SQLite.usuario = new Usuario(Robolectric.buildActivity(Activity.class).setup().get());
        SQLite.usuario.IdUsuario = 104;
        Sucursal sucursal = new Sucursal();
        sucursal.IdSucursal = "1";
        sucursal.CodigoEstablecimiento = "001";
        sucursal.PuntoEmision = "002";
        sucursal.Ambiente = "1";
        sucursal.RUC = "1790012344001";
        SQLite.usuario.sucursal = sucursal;

        Cliente consumidor = new Cliente(SQLite.usuario);
        // Thirteen nines is the final-consumer number that the $200 ceiling applies to: 100 × 2 =
        // 200 passes, 100 × 2.01 = 201 fails, and switching to a cédula lifts the limit without
        // recomputing.
        consumidor.Nip = "9999999999999";
        Comprobante factura = new Comprobante(consumidor);
        assertTrue(factura.Validate().contains("Agregar ítems a la factura"));
        Comprobante.DetalleComprobante detalle = factura.NuevoItem();
        detalle.Producto = new Producto();
        detalle.Catalogo = new Catalogo();
        // The total is recomputed after each change to the item and before validating; an item
        // with no quantity or price leaves it at zero.
        factura.getTotal();
        assertTrue(factura.Validate().contains("El Total del comprobante debe ser mayor que cero"));
        detalle.Cantidad = 100;
        detalle.PrecioUnitario = 2;
        factura.getTotal();
        assertEquals("", factura.Validate());
        detalle.PrecioUnitario = 2.01;
        factura.getTotal();
        assertTrue(factura.Validate().contains("consumidor final no puede ser mayor que $200"));
        consumidor.Nip = "1710034065";
        assertEquals("", factura.Validate());

        // Validate fills Codigo with 49 digits. Positions 8 to 38 hold 01, the branch RUC,
        // Ambiente, CodigoEstablecimiento, PuntoEmision and the nine-digit sequence, and the last
        // digit is the modulo-11 check of the first 48.
        String clave = factura.Codigo;
        assertTrue(clave, clave.matches("\\d{49}"));
        assertEquals("01" + "1790012344001" + "1" + "001" + "002" + "000000001", clave.substring(8, 39));
        assertEquals(SQLite.DigitoVerificador(clave.substring(0, 48)), clave.charAt(48) - '0');
        assertEquals("001-002-000000001", factura.NumeroFactura());

        factura.Fecha = "01/08/2026";
        // Saving takes sequence 1, so the next Comprobante, once validated, carries 000000002 in
        // its number and at key positions 30 to 38.
        assertTrue(factura.Save());
        Comprobante siguiente = new Comprobante(consumidor);
        siguiente.Validate();
        assertEquals("001-002-000000002", siguiente.NumeroFactura());
        assertEquals("000000002", siguiente.Codigo.substring(30, 39));

        // a user without a branch gets the message, not a crash
        SQLite.usuario.sucursal = null;
        assertTrue(new Comprobante(consumidor).Validate().contains("Datos de la Sucursal para emitir factura"));
    }
}
