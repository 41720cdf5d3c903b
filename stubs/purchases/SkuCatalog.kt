// Stand-in for PremiumHelper's test SKU catalog (imported as purchases.SkuCatalog), which no
// registry serves. A test SKU names an offer; it never makes a purchase.
package purchases

/** Test SKUs a debug build may offer. */
class SkuCatalog {
    /** A test SKU, known by its name. */
    class TestSku(val sku: String)
}
