/*
 * Builds the Swing options tab for the amount-conversion node and moves values between its widgets
 * and the stored node settings through a private ConvertAmountsNodeSettings instance. When the
 * dialog opens, loadSettingsFrom reads the stored settings into that instance and copies each
 * value into a text field or the result-format combo box. On apply, saveSettingsTo copies the
 * widgets back, validates them and only then writes them out. The constructor builds the panel
 * first because both methods use the widget fields it assigns.
 */
package com.bratavan.nodes.spoonacular.operation.convertamounts;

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
 * <code>NodeDialog</code> for the "ConvertAmounts" Node.
 *
 *
 * This node dialog derives from {@link NodeDialogPane}.
 *
 */
class ConvertAmountsNodeDialog extends NodeDialogPane {
    
    /**
     * The dialog's own settings object, separate from the model's, used only to convert between
     * widget values and NodeSettings; it keeps whatever was last loaded or saved.
     */
    private final ConvertAmountsNodeSettings nodeSettings = new ConvertAmountsNodeSettings();
    private JTextField ingredientName;
    private JTextField sourceAmount;
    private JTextField sourceUnit;
    private JTextField targetUnit;
    private JComboBox<ResponseMapper> resultFormat;
    
    /**
     * New pane for configuring the node.
     */
    ConvertAmountsNodeDialog() {
        // The single tab holds every option, so the widget fields are assigned here, before any
        // load or save call reaches them.
        addTab("Options", createOptionsPanel());
    }
    
    /**
     * Lays out five rows in a three-column grid: a label anchored east in column 0, an empty
     * spacer label in column 1, and the input in column 2. The input is the only cell given
     * weightx 1.0 and horizontal fill, so it takes all extra width when the dialog is resized.
     */
    private Component createOptionsPanel() {
        var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for every cell, which works because GridBagLayout
        // copies the constraints on each add; that is why each row resets gridx, weightx, fill and
        // anchor before adding its label.
        var c = new GridBagConstraints();
        // Puts a 2-pixel gap on every side of every cell, on top of the 10-pixel empty border
        // around the whole panel.
        c.insets = new Insets(2, 2, 2, 2);
        
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var ingredientNameLabel = new LabelButton("Ingredient Name:");
        panel.add(ingredientNameLabel, c);
        
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        ingredientName = new JTextField(30);
        panel.add(ingredientName, c);
        
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var sourceAmountLabel = new LabelButton("Source Amount:");
        panel.add(sourceAmountLabel, c);
        
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        sourceAmount = new JTextField(30);
        panel.add(sourceAmount, c);
        
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var sourceUnitLabel = new LabelButton("Source Unit:");
        panel.add(sourceUnitLabel, c);
        
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        sourceUnit = new JTextField(30);
        panel.add(sourceUnit, c);
        
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var targetUnitLabel = new LabelButton("Target Unit:");
        panel.add(targetUnitLabel, c);
        
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        targetUnit = new JTextField(30);
        panel.add(targetUnit, c);
        
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Offers exactly the mappers in the shared MAPPERS array, so the entries in the combo and
        // the identifiers that getResponseMapper looks up come from the same source.
        resultFormat = new JComboBox<>(ConvertAmountsNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        
        c.gridy++;
        
        return panel;
    }
    
    private void updateComponents() {
        // TODO enable/disable components based on options
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Text fields return an empty string, never null, so an untouched field reaches
        // validateSettings as "" and is rejected by its isEmpty check.
        nodeSettings.ingredientName(ingredientName.getText());
        nodeSettings.sourceAmount(sourceAmount.getText());
        nodeSettings.sourceUnit(sourceUnit.getText());
        nodeSettings.targetUnit(targetUnit.getText());
        // The selected item is stored by its identifier string rather than as an object;
        // loadSettingsFrom turns it back into a mapper through getResponseMapper.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        // Validating before writing means a missing ingredient name, source unit or target unit
        // throws InvalidSettingsException here, and no settings are saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // Loads into the shared settings object first, then fills the widgets from it. Unset keys
        // come back as null, which setText shows as an empty field.
        nodeSettings.loadSettingsFrom(settings);
        ingredientName.setText(nodeSettings.ingredientName());
        sourceAmount.setText(nodeSettings.sourceAmount());
        sourceUnit.setText(nodeSettings.sourceUnit());
        targetUnit.setText(nodeSettings.targetUnit());
        // getResponseMapper throws NoSuchElementException when the stored identifier matches no
        // entry in MAPPERS, so an unknown format stops the dialog from loading rather than leaving
        // the combo on its first item.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
