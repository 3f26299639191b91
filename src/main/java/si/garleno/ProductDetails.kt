/*
 * Shows one product's fields on a data-bound details screen. onCreate inflates the layout,
 * installs the toolbar as action bar with an up arrow, reads a serialized Product under the
 * "PRODUCT" key, and only then calls fillProductData. That method puts each non-null field into
 * its text view and hides the whole row of each null field. The up arrow, offered through the
 * options menu, acts as a back press.
 */
package si.garleno

import android.app.Activity
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import si.garleno.databinding.ActivityViewProductInfoBinding
import si.garleno.domain.Product

class ProductDetails : AppCompatActivity() {
    /**
     * Stays null when no bundle or no "PRODUCT" entry exists; fillProductData then hides every
     * row, because each safe call yields null.
     */
    var mProduct: Product? = null
    private lateinit var mBinding: ActivityViewProductInfoBinding
    internal var mActivity: Activity = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding has to exist before the toolbar setup and fillProductData read mBinding, or
        // the lateinit access throws.
        mBinding = DataBindingUtil.setContentView(this, si.garleno.R.layout.activity_view_product_info)

        // The product comes from the saved state bundle when it holds one; otherwise, as on first
        // launch or after recreation, it comes from the intent.
        val extras = if (savedInstanceState?.containsKey("PRODUCT") == true) savedInstanceState else intent.extras

        mActivity = this
        setSupportActionBar(mBinding.activityProductDetailsToolbar)

        // The !! is covered by the null check just above, so the up arrow is enabled only when an
        // action bar is present.
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        if (extras != null) {
            // A missing key gives null here, while a stored value that is not a Product makes the
            // cast throw ClassCastException.
            var inProduct: Product? = extras.getSerializable("PRODUCT") as Product?
            mProduct = inProduct

        }

        // Runs after mProduct is assigned, so the rows reflect the loaded product.
        fillProductData()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(si.garleno.R.menu.view_product_info, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        // android.R.id.home is the up arrow enabled in onCreate; it is handled as a back press and
        // reported as consumed.
        if (itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Each field follows one rule: non-null becomes text, null sets its layout row to GONE so it
     * takes no space; for example, a pack of 12 shows "12". Rows are never made visible again
     * here.
     */
    private fun fillProductData() {
        if (mProduct?.get_name_full() != null) {
            mBinding.content.productDetailsProductName.setText(mProduct?.get_name_full())
        } else {
            mBinding.content.productDetailsProductNameLayout.setVisibility(View.GONE)
        }
        if (mProduct?.get_productPack() != null) {
            mBinding.content.productDetailsAmountInPack.setText(mProduct?.get_productPack().toString())
        } else {
            mBinding.content.productDetailsAmountInPackLayout.setVisibility(View.GONE)
        }
        if (mProduct?.get_productPack2() != null) {
            mBinding.content.productDetailsAmountInPack2.setText(mProduct?.get_productPack2().toString())
        } else {
            mBinding.content.productDetailsAmountInPack2Layout.setVisibility(View.GONE)
        }
        if (mProduct?.get_stockAmount() != null) {
            mBinding.content.productDetailsStockAmount.setText(mProduct?.get_stockAmount().toString())
        } else {
            mBinding.content.productDetailsStockAmountLayout.setVisibility(View.GONE)
        }
        if (mProduct?.get_defaultBarcode() != null) {
            mBinding.content.productDetailsBarcode.setText(mProduct?.get_defaultBarcode())
        } else {
            mBinding.content.productDetailsBarcodeLayout.setVisibility(View.GONE)
        }
        // The five category fields are checked on their own, so categ2 null with categ3 set hides
        // only the second row.
        if (mProduct?.get_categ1() != null) {
            mBinding.content.productDetailsCategory.setText(mProduct?.get_categ1())
        } else {
            mBinding.content.productDetailsCategoryLayout.setVisibility(View.GONE)
        }
        if (mProduct?.get_categ2() != null) {
            mBinding.content.productDetailsCategory2.setText(mProduct?.get_categ2())
        } else {
            mBinding.content.productDetailsCategory2Layout.setVisibility(View.GONE)
        }
        if (mProduct?.get_categ3() != null) {
            mBinding.content.productDetailsCategory3.setText(mProduct?.get_categ3())
        } else {
            mBinding.content.productDetailsCategory3Layout.setVisibility(View.GONE)
        }
        if (mProduct?.get_categ4() != null) {
            mBinding.content.productDetailsCategory4.setText(mProduct?.get_categ4())
        } else {
            mBinding.content.productDetailsCategory4Layout.setVisibility(View.GONE)
        }
        if (mProduct?.get_categ5() != null) {
            mBinding.content.productDetailsCategory5.setText(mProduct?.get_categ5())
        } else {
            mBinding.content.productDetailsCategory5Layout.setVisibility(View.GONE)
        }
    }
}
