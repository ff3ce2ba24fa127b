/*
 * Draws a card number as a barcode image, with its title and digits above it, all taken from the
 * arguments that startDesignBarcode set. The image is encoded with ZXing and copied pixel by pixel
 * into a bitmap.
 */
package com.elsanor.mobifitnessdemo.ui.fragment

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elsanor.mobifitnessdemo.R
import com.elsanor.mobifitnessdemo.ui.common.*
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter

/** A card's number as a barcode: a QR code for a pass, a linear code for a card. */
class BarcodeFragment : DesignFragment() {

    override val componentName: String = "barcode"

    override fun getCanvasLayoutId(variant: String): Int = R.layout.component_barcode

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val number = arguments.getString(EXTRA_NUMBER).orEmpty()
        val isPass = arguments.getBoolean(EXTRA_IS_PASS)
        view.findViewById<TextView>(R.id.barcodeTitleView).text = arguments.getString(EXTRA_TITLE)
        view.findViewById<TextView>(R.id.barcodeNumberView).text = number
        // The requested size is 400 by 400 for a QR code and 400 by 150 for the linear code. The
        // code below uses the matrix's actual width and height.
        val matrix = MultiFormatWriter().encode(
            number,
            if (isPass) BarcodeFormat.QR_CODE else BarcodeFormat.CODE_128,
            400,
            if (isPass) 400 else 150
        )
        // Filled row by row: index i is column i % width and row i / width. With width 400, index
        // 401 is column 1 of row 1.
        val pixels = IntArray(matrix.width * matrix.height) {
            if (matrix[it % matrix.width, it / matrix.width]) Color.BLACK else Color.WHITE
        }
        val bitmap = Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
        view.findViewById<ImageView>(R.id.barcodeImageView).setImageBitmap(bitmap)
    }
}
