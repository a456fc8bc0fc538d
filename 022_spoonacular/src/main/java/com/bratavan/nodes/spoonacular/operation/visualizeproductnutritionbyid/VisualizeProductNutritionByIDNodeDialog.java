/*
 * Builds the Swing options tab for the nutrition-widget node and copies values between its widgets
 * and a private settings object. Each row has a label, a middle column and an editor. Optional
 * parameters put an enable checkbox in the middle column, and clicking the row's label toggles
 * that checkbox too. updateComponents keeps each optional editor enabled only while its checkbox
 * is ticked. On load the settings object is filled first and then pushed into the widgets; on save
 * the widgets are read into it and validated before anything is written.
 */
package com.bratavan.nodes.spoonacular.operation.visualizeproductnutritionbyid;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "VisualizeProductNutritionByID" Node. Instantly visualize the nutrition of a given
 * product.
 *
 */
class VisualizeProductNutritionByIDNodeDialog extends NodeDialogPane {

    /**
     * Reused for every load and save as the go-between for the widgets and the NodeSettings store.
     */
    private final VisualizeProductNutritionByIDNodeSettings nodeSettings =
            new VisualizeProductNutritionByIDNodeSettings();

    private JSpinner id;

    private JCheckBox defaultCss;

    /**
     * Decides whether the defaultCss parameter is sent at all; the defaultCss checkbox only holds
     * the value to send.
     */
    private JCheckBox defaultCssEnabled;

    private JComboBox<String> accept;

    private JCheckBox acceptEnabled;

    /**
     * Items are the shared MAPPERS instances, so loading selects the entry that matches the mapper
     * returned by the settings.
     */
    private JComboBox<ResponseMapper> resultFormat;

    VisualizeProductNutritionByIDNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        // One constraints object serves every cell, so each row resets gridx, weightx, fill and
        // anchor, because earlier values carry over.
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;

        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton idLabel = new LabelButton("Id:");
        panel.add(idLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills the middle column so the spinner lines up with the editors of rows
        // that have an enable checkbox.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Null bounds from the settings leave the spinner unbounded; each step is 1.
        id = new JSpinner(new SpinnerNumberModel(VisualizeProductNutritionByIDNodeSettings.ID_DEFAULT_VALUE,
            VisualizeProductNutritionByIDNodeSettings.ID_MINIMUM_VALUE,
            VisualizeProductNutritionByIDNodeSettings.ID_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(id, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton defaultCssLabel = new LabelButton("Default Css:");
        panel.add(defaultCssLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        defaultCssEnabled = new JCheckBox();
        defaultCssEnabled.addActionListener(e -> updateComponents());
        // Clicking the label flips the checkbox in code, and setSelected fires no ActionEvent, so
        // updateComponents must be called here as well.
        defaultCssLabel.addActionListener(e -> {
            defaultCssEnabled.setSelected(!defaultCssEnabled.isSelected());
            updateComponents();
        });
        panel.add(defaultCssEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The value editor is greyed out, not hidden, while its enable box is clear, and its state
        // is saved either way.
        defaultCss = new JCheckBox("true");
        panel.add(defaultCss, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton acceptLabel = new LabelButton("Accept:");
        panel.add(acceptLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        acceptEnabled = new JCheckBox();
        acceptEnabled.addActionListener(e -> updateComponents());
        acceptLabel.addActionListener(e -> {
            acceptEnabled.setSelected(!acceptEnabled.isSelected());
            updateComponents();
        });
        panel.add(acceptEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        accept = new JComboBox<>(VisualizeProductNutritionByIDNodeSettings.ACCEPT_VALUES);
        panel.add(accept, c);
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
        resultFormat = new JComboBox<>(VisualizeProductNutritionByIDNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;
        return panel;
    }

    private void updateComponents() {
        defaultCss.setEnabled(defaultCssEnabled.isSelected());
        accept.setEnabled(acceptEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.id((int) id.getValue());
        nodeSettings.defaultCss(defaultCss.isSelected());
        nodeSettings.defaultCssEnabled(defaultCssEnabled.isSelected());
        nodeSettings.accept((String) accept.getSelectedItem());
        nodeSettings.acceptEnabled(acceptEnabled.isSelected());
        // Stores the mapper's identifier string; getResponseMapper later finds the mapper again by
        // that identifier.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validating before writing means a blank result format raises InvalidSettingsException
        // and nothing reaches the settings tree.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
        throws NotConfigurableException {
        // Missing keys fall back to defaults inside loadSettingsFrom, so every widget below
        // receives a value.
        nodeSettings.loadSettingsFrom(settings);
        id.setValue(nodeSettings.id());
        defaultCss.setSelected(nodeSettings.defaultCss());
        defaultCssEnabled.setSelected(nodeSettings.defaultCssEnabled());
        accept.setSelectedItem(nodeSettings.accept());
        acceptEnabled.setSelected(nodeSettings.acceptEnabled());
        // getResponseMapper throws NoSuchElementException when the stored identifier matches no
        // entry in MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // The setSelected calls above fire no ActionEvent, so the enabled state of the editors is
        // refreshed here.
        updateComponents();
    }

}
