/*
 * Key-value pair whose toString returns Value, so anything rendering it as text shows Value.
 */
package ec.ideas.lacteossanisidro;

public class Item {
    public String Key;
    public String Value;
    public Item() {
        this.Key = "";
        this.Value = "";
    }
    public Item(String key, String value) {
        this.Key = key;
        this.Value = value;
    }
    @Override
    public String toString() {
        return this.Value;
    }
}
