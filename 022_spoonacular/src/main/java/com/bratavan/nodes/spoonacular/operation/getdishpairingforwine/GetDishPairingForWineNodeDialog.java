/*
 * Builds the Swing options tab for the wine dish-pairing node and moves values between its two
 * inputs and a private settings object. Loading reads stored NodeSettings into that object, then
 * copies the wine text and the matching result mapper into the widgets. Saving goes the other way:
 * it copies widget values in, validates them, and only then writes to NodeSettings. The settings
 * object is the only state the two directions share.
 */
package com.bratavan.nodes.spoonacular.operation.getdishpairingforwine;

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

/**
 * <code>NodeDialog</code> for the "GetDishPairingForWine" Node.
 * Get a dish pairing for a wine.
 */
class GetDishPairingForWineNodeDialog extends NodeDialogPane {

    /**
     * This instance is separate from the model's own settings instance; values reach the model
     * only through the NodeSettings written in saveSettingsTo.
     */
    private final GetDishPairingForWineNodeSettings nodeSettings = new GetDishPairingForWineNodeSettings();

    private JTextField wine;
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New pane for configuring the node.
     */
    GetDishPairingForWineNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        // Each row uses three columns: a right-aligned label, an empty spacer label, and a field
        // that takes all extra width through weightx 1 and horizontal fill.
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridy = 0;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        LabelButton wineLabel = new LabelButton("Wine:");
        panel.add(wineLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        wine = new JTextField(30);
        panel.add(wine, constraints);
        constraints.gridy++;
        // The column settings are reset for the new row because the constraints object is reused
        // and still holds the previous field's fill and weight.
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The combo holds only the entries of MAPPERS, so the cast in saveSettingsTo reads back a
        // ResponseMapper.
        resultFormat = new JComboBox<>(GetDishPairingForWineNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, constraints);
        constraints.gridy++;
        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.wine(wine.getText());
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so an empty wine throws InvalidSettingsException and
        // nothing is saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        wine.setText(nodeSettings.wine());
        // getResponseMapper matches the stored identifier against MAPPERS and throws
        // NoSuchElementException if none matches.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
