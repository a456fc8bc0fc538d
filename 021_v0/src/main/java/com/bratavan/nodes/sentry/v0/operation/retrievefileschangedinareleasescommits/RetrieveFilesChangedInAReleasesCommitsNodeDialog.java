/*
 * Builds the node's single "Options" tab, where the user enters an organization id or slug and a
 * release version and picks a result format. The widgets are laid out in a three-column grid. On
 * save, the widget values are copied into a private settings object, checked, and written to
 * KNIME's settings. On load, that object is filled from KNIME's settings and its values are pushed
 * back into the widgets. The widgets are created in the constructor, so both directions can run in
 * either order after construction.
 */
package com.bratavan.nodes.sentry.v0.operation.retrievefileschangedinareleasescommits;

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

/**
 * <code>NodeDialog</code> for the "RetrieveFilesChangedInAReleasesCommitsNode" Node.
 *
 */
class RetrieveFilesChangedInAReleasesCommitsNodeDialog extends NodeDialogPane {
    /**
     * Holds values in transit between the widgets and KNIME's settings store; it is a separate
     * instance from the one the node model keeps.
     */
    private final RetrieveFilesChangedInAReleasesCommitsNodeSettings nodeSettings;
    private JTextField organizationIdOrSlug;
    private JTextField version;
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * The widget fields are assigned inside createOptionsPanel, so this call must run before
     * saveSettingsTo or loadSettingsFrom touch them.
     */
    RetrieveFilesChangedInAReleasesCommitsNodeDialog() {
        nodeSettings = new RetrieveFilesChangedInAReleasesCommitsNodeSettings();
        {
            Component optionsPanel = createOptionsPanel();
            addTab("Options", optionsPanel);
        }
    }
    /**
     * Each row puts a right-anchored label in column 0, an empty label in column 1, and an input
     * in column 2 that stretches with weightx 1. The single GridBagConstraints object is reused,
     * so every row resets gridx, weightx, fill and anchor; otherwise the next label would inherit
     * the stretch settings of the previous input.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationIdOrSlugLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills the middle column, so every input lands in column 2 and the inputs
        // line up across rows.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, c);
        // Starts the next row at column 0.
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton versionLabel = new LabelButton("Version:");
        panel.add(versionLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        version = new JTextField(30);
        panel.add(version, c);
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
        // Offers the mappers declared in the settings class, a list that holds a single entry.
        resultFormat = new JComboBox<>(RetrieveFilesChangedInAReleasesCommitsNodeSettings.MAPPERS);
        // Draws the entries with ResponseMapper's renderer instead of the combo box default, which
        // would show toString.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;
        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
    	// An empty field yields an empty string, and validateSettings rejects it with a message
    	// naming the field.
    	nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
    	nodeSettings.version(version.getText());
        // Only the mapper's identifier string is stored; getResponseMapper turns it back into the
        // mapper object by matching identifiers.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Checking before writing means an InvalidSettingsException aborts the save, so KNIME
        // keeps the previous settings and shows the message.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        version.setText(nodeSettings.version());
        // getResponseMapper throws NoSuchElementException when the stored identifier matches none
        // of the offered mappers.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
