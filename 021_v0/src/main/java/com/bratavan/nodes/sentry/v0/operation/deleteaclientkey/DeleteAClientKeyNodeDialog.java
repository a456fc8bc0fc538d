/*
 * Builds the node's settings dialog: text fields for the organization, project and key identifiers
 * and a combo box for the result format, laid out on a GridBagLayout grid. A private
 * DeleteAClientKeyNodeSettings instance sits between the widgets and the framework.
 * loadSettingsFrom fills that instance from stored settings and copies its values into the
 * widgets. saveSettingsTo copies the widgets back into it, validates it and writes it out. The
 * combo box holds the same MAPPERS array that the settings class searches, so the mapper it
 * returns on load is one of the combo's items.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteaclientkey;

import com.bratavan.nodes.sentry.v0.LabelButton;
import com.bratavan.nodes.sentry.v0.ResponseMapper;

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

class DeleteAClientKeyNodeDialog extends NodeDialogPane {

    private final DeleteAClientKeyNodeSettings nodeSettings = new DeleteAClientKeyNodeSettings();

    private JTextField organizationIdOrSlug;

    private JTextField projectIdOrSlug;

    private JTextField keyId;

    private JComboBox<ResponseMapper> resultFormat;

    DeleteAClientKeyNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Each of the four rows uses the same three cells: a right-aligned label in column 0 that
     * neither grows nor stretches, an empty JLabel spacer in column 1, and the input in column 2.
     * The input has weightx 1 and fills horizontally, so it takes all extra width. One constraints
     * object is reused, so each row must reset gridx, weightx, fill and anchor before adding its
     * label.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton organizationLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationLabel, c);
        ++c.gridx;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        ++c.gridx;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, c);
        ++c.gridy;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton projectLabel = new LabelButton("Project Id or Slug:");
        panel.add(projectLabel, c);
        ++c.gridx;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        ++c.gridx;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        projectIdOrSlug = new JTextField(30);
        panel.add(projectIdOrSlug, c);
        ++c.gridy;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton keyLabel = new LabelButton("Key Id:");
        panel.add(keyLabel, c);
        ++c.gridx;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        ++c.gridx;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        keyId = new JTextField(30);
        panel.add(keyId, c);
        ++c.gridy;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        ++c.gridx;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        ++c.gridx;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Built from the settings' own MAPPERS array, so the selected item is always a
        // ResponseMapper whose identifier can be stored directly.
        resultFormat = new JComboBox<>(DeleteAClientKeyNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        ++c.gridy;
        return panel;
    }

    private void updateComponents() {
    }

    /**
     * The settings object is updated from the widgets first, then validated before anything is
     * written. An empty field therefore raises InvalidSettingsException and nothing reaches the
     * settings store.
     */
    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        this.nodeSettings.organizationIdOrSlug(this.organizationIdOrSlug.getText());
        this.nodeSettings.projectIdOrSlug(this.projectIdOrSlug.getText());
        this.nodeSettings.keyId(this.keyId.getText());
        this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
        this.nodeSettings.validateSettings();
        this.nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Missing keys fall back to the settings defaults, so the text fields may receive null, which
     * JTextField shows as empty text. The combo selection comes from getResponseMapper, which
     * throws if the stored identifier matches no mapper.
     */
    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        this.nodeSettings.loadSettingsFrom(settings);
        this.organizationIdOrSlug.setText(this.nodeSettings.organizationIdOrSlug());
        this.projectIdOrSlug.setText(this.nodeSettings.projectIdOrSlug());
        this.keyId.setText(this.nodeSettings.keyId());
        this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
        this.updateComponents();
    }

}
