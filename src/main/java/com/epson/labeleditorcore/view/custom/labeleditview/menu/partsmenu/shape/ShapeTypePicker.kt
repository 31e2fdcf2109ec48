/*
 * Shows a row of four tappable icons that set the shape of a shape part. Each tap writes a
 * ShapeLabelParts.ShapeType straight into shapeLabelParts.shape without going through a view
 * model, so whatever observes that value reacts at once. The layout is a fixed 50 dp gap, then the
 * icons spaced evenly across the full width.
 */
package com.epson.labeleditorcore.view.custom.labeleditview.menu.partsmenu.shape

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import ui.clickable.clickableWithEnabled
import com.epson.labeleditormobile.R
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.shapelabelparts.ShapeLabelParts

@Composable
fun ShapeTypeContent(
    shapeLabelParts: ShapeLabelParts
){

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {

        // This fixed top gap pushes the icon row 50 dp below the column's top edge.
        Spacer(modifier = Modifier
            .fillMaxWidth()
            .height(50.0.dp))

        // SpaceEvenly puts equal gaps before, between and after the four 80 dp boxes.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Each 80 dp box is the tap target; tapping this one sets the shape to Line and
            // replaces any earlier choice.
            Box(
                modifier = Modifier
                    .size(80.0.dp, 80.0.dp)
                    .clickableWithEnabled(onClick = {shapeLabelParts.shape.value = ShapeLabelParts.ShapeType.Line}),
                contentAlignment = Alignment.Center
            ) {
                // The icon fills the box's 80 dp width, so the drawing and the tap area are the
                // same size across.
                Image(
                    painter = painterResource(id = R.drawable.shape_line),
                    contentDescription = "",
                    modifier = Modifier.fillMaxWidth()
                )
            }

            // Selects ShapeType.Rectangle; its icon comes from the shape_square drawable.
            Box(
                modifier = Modifier
                    .size(80.0.dp, 80.0.dp)
                    .clickableWithEnabled(onClick = {shapeLabelParts.shape.value = ShapeLabelParts.ShapeType.Rectangle}),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(id = R.drawable.shape_square),
                    contentDescription = "",
                    modifier = Modifier.fillMaxWidth()
                )
            }
            // Selects ShapeType.Circle; like the others, it sets the value even when Circle is
            // already chosen.
            Box(
                modifier = Modifier
                    .size(80.0.dp, 80.0.dp)
                    .clickableWithEnabled(onClick = {shapeLabelParts.shape.value = ShapeLabelParts.ShapeType.Circle}),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(id = R.drawable.shape_circle),
                    contentDescription = "",
                    modifier = Modifier.fillMaxWidth()
                )
            }
            // Selects ShapeType.Ellipse, the last of the four evenly spaced cells.
            Box(
                modifier = Modifier
                    .size(80.0.dp, 80.0.dp)
                    .clickableWithEnabled(onClick = {shapeLabelParts.shape.value = ShapeLabelParts.ShapeType.Ellipse}),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(id = R.drawable.shape_ellipse),
                    contentDescription = "",
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}
