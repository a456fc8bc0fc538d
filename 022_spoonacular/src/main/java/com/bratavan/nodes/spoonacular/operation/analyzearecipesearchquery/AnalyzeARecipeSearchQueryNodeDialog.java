/*
 * Builds the settings dialog: one "Options" tab with a text field for the query and a combo box of
 * response formats. Values pass through a private settings object. Loading fills that object from
 * the stored settings and then copies its values into the widgets. Saving copies the widgets back
 * into it, validates it and writes it out. The combo box is built from the same MAPPERS array the
 * settings resolve against, so selection works on mapper objects while storage uses their
 * identifiers.
 */
package com.bratavan.nodes.spoonacular.operation.analyzearecipesearchquery;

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
 * Dialog for the query.
 */
class AnalyzeARecipeSearchQueryNodeDialog extends NodeDialogPane {

    /**
     * Scratch copy of the settings, reused on every load and save; while the dialog is open the
     * widgets, not this object, hold the current values.
     */
    private final AnalyzeARecipeSearchQueryNodeSettings nodeSettings = new AnalyzeARecipeSearchQueryNodeSettings();

    private JTextField q;
    private JComboBox<ResponseMapper> resultFormat;

    AnalyzeARecipeSearchQueryNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is changed and reused for every cell, so each row resets gridx,
        // weightx, fill and anchor; otherwise values left from the previous cell would carry into
        // the next one.
        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridy = 0;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;

        final LabelButton qLabel = new LabelButton("Q:");
        panel.add(qLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        // Empty label in the middle column gives each row three cells: label, spacer, editor.
        panel.add(new JLabel(""), constraints);

        constraints.gridx++;
        // Only the editor column takes extra width and stretches horizontally, so labels keep
        // their natural size when the dialog is resized.
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        this.q = new JTextField(30);
        panel.add(this.q, constraints);

        constraints.gridy++;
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
        resultFormat = new JComboBox<>(AnalyzeARecipeSearchQueryNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, constraints);

        constraints.gridy++;
        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        this.nodeSettings.q(q.getText());
        // The chosen mapper is kept as its identifier string, which is what gets written and later
        // matched back against MAPPERS.
        this.nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        
        // Validation runs before anything is written, so an empty query throws
        // InvalidSettingsException and no settings are saved.
        this.nodeSettings.validateSettings();
        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        this.nodeSettings.loadSettingsFrom(settings);
        q.setText(nodeSettings.q());
        // The combo box can select this item because getResponseMapper returns an element of the
        // same MAPPERS array the box was filled from.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}
