/*
 * Builds one "Options" tab with four label and input rows and copies values between these widgets
 * and a RetrieveAClientKeyNodeSettings instance. Three text fields hold the path identifiers, and
 * a combo box offers the response mappers. On load, the framework's settings are read into that
 * instance and then pushed into the widgets. On save, widget values are written into the instance,
 * validated, and only then written out, so the settings object is the state shared by both
 * directions.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveaclientkey;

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

// This class contains the user interface of the node dialog,
// that is, the user settings at the node configuration.
// It extends `NodeDialogPane` and builds the options panel by hand.
class RetrieveAClientKeyNodeDialog extends NodeDialogPane {
    /**
     * Scratch holder reused for every load and save; it is the same settings class the node model
     * uses, so both sides read and write one set of keys and share one validation.
     */
    private final RetrieveAClientKeyNodeSettings nodeSettings;

    /**
     * These widgets are created in createOptionsPanel, which the constructor runs, so they are
     * non-null by the time the framework calls load or save.
     */
    private JTextField organizationIdOrSlug;
  private JTextField projectIdOrSlug;
  private JTextField keyId;
  private JComboBox<ResponseMapper> resultFormat;

    RetrieveAClientKeyNodeDialog() {
        this.nodeSettings = new RetrieveAClientKeyNodeSettings();
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out one row per setting in a three-column grid: a right-aligned label in column 0, an
     * empty spacer in column 1, and the input in column 2, which alone gets weightx 1 and
     * horizontal fill so it takes any extra width. The single GridBagConstraints object is mutated
     * and reused, so every row resets gridx, weightx, fill and anchor before adding, and gridy++
     * at the end moves to the next row.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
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
        final var organizationLabel =
                new LabelButton("Organization Id or Slug:");
        panel.add(organizationLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label keeps column 1 occupied so every row has the same three cells.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var projectLabel =
                new LabelButton("Project Id or Slug:");
        panel.add(projectLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        projectIdOrSlug = new JTextField(30);
        panel.add(projectIdOrSlug, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var keyLabel =
                new LabelButton("Key Id:");
        panel.add(keyLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        keyId = new JTextField(30);
        panel.add(keyId, c);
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
        // The combo holds the mapper objects themselves, and the renderer draws them; saving
        // stores only the selected mapper's identifier.
        resultFormat = new JComboBox<>(RetrieveAClientKeyNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    /**
     * Called after loading; it currently derives no widget state from other widgets.
     */
    private void updateComponents() {

    }

    /**
     * Copies the widget values into nodeSettings and validates before writing. An empty text field
     * therefore throws InvalidSettingsException and nothing reaches settings. Text fields always
     * hand over strings, so emptiness rather than null is what fails here.
     */
    @Override
    protected void saveSettingsTo(NodeSettingsWO settings)
        throws InvalidSettingsException {
    nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
    nodeSettings.projectIdOrSlug(projectIdOrSlug.getText());
    nodeSettings.keyId(keyId.getText());
    // The combo is filled only from MAPPERS, so the selected item casts to ResponseMapper and only
    // its identifier string is kept.
    nodeSettings.resultFormat(
        ((ResponseMapper) resultFormat.getSelectedItem()).identifier());

    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(
            NodeSettingsRO settings, PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
    organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
    projectIdOrSlug.setText(nodeSettings.projectIdOrSlug());
    keyId.setText(nodeSettings.keyId());
    // Selects the mapper whose identifier equals the stored result format; getResponseMapper
    // throws if no entry in MAPPERS has that identifier.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
