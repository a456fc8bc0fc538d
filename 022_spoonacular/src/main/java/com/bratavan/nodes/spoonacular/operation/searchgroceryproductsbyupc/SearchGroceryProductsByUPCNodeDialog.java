/*
 * Builds a one-tab Swing dialog with a text field for the UPC and a combo box of response mappers,
 * and copies values between those widgets and a private settings object. On load, the settings
 * object reads the stored node settings first and then fills the widgets. On save, the widget
 * values go into the settings object, are validated, and are only then written out. A missing
 * result format therefore stops the save with an InvalidSettingsException.
 */
package com.bratavan.nodes.spoonacular.operation.searchgroceryproductsbyupc;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class SearchGroceryProductsByUPCNodeDialog extends NodeDialogPane {

    /**
     * Acts as the buffer between the widgets and the stored settings; it is reused for every load
     * and save, so between calls it holds whatever the last one left.
     */
    private final SearchGroceryProductsByUPCNodeSettings nodeSettings = new SearchGroceryProductsByUPCNodeSettings();

    private JTextField upc;

    private JComboBox<ResponseMapper> resultFormat;

    /**
     * The panel is built once here, so the widgets already exist when loadSettingsFrom fills them.
     */
    SearchGroceryProductsByUPCNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out two rows on a three-column grid: a right-aligned label, an empty JLabel spacer, and
     * a field that takes all spare width (weightx 1, horizontal fill); row 0 is the UPC and row 1
     * the result format.
     */
    private Component createOptionsPanel() {
        var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var upcLabel = new LabelButton("Upc:");

        panel.add(upcLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        upc = new JTextField(30);
        panel.add(upc, c);

        // Starts the next row and resets weight and fill so the label column does not stretch.
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The choices are exactly MAPPERS, the same array getResponseMapper searches, so a
        // selected identifier can be resolved back to a mapper.
        resultFormat = new JComboBox<>(SearchGroceryProductsByUPCNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;
        return panel;
    }

    private void updateComponents() {}

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.upc(upc.getText());
        // Stores only the mapper's identifier string; the settings turn it back into a mapper
        // through getResponseMapper.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation comes before writing, so a missing result format aborts the save before
        // anything reaches settings.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        upc.setText(nodeSettings.upc());
        // getResponseMapper throws NoSuchElementException if the loaded identifier matches no
        // entry in MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }


}
