/*
 * Builds the node's settings dialog: one Options tab holding three text fields and a result-format
 * combo box laid out in a grid. loadSettingsFrom copies the stored NodeSettings into a private
 * settings holder and from there into the widgets. saveSettingsTo does the reverse, then validates
 * and writes. The dialog owns its own settings instance, separate from the model's, so values pass
 * between the two only through the framework's NodeSettings objects.
 */
package com.bratavan.nodes.sentry.v0.operation.listaprojectreleasescommits;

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

@SuppressWarnings("restriction")
class ListAProjectReleasesCommitsNodeDialog extends NodeDialogPane {

    /**
     * Staging object between the widgets and NodeSettings: every load fills it from settings, and
     * every save fills it from the widgets, so it holds no state of its own between those calls.
     */
    private final ListAProjectReleasesCommitsNodeSettings nodeSettings;

    private JTextField organizationIdOrSlug;
    private JTextField projectIdOrSlug;
    private JTextField version;
    private JComboBox<ResponseMapper> resultFormat;

    ListAProjectReleasesCommitsNodeDialog() {
        nodeSettings = new ListAProjectReleasesCommitsNodeSettings();
        // The panel and all widget fields are created here, so they already exist when
        // loadSettingsFrom or saveSettingsTo touches them.
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out four rows of three cells each: a LabelButton anchored east in column 0, an empty
     * JLabel spacer in column 1, and the input in column 2. Only the input cell gets weightx 1, so
     * any extra width goes to the inputs. One constraints object is reused for every cell, so each
     * row resets gridx, weightx, fill and anchor; otherwise the previous row's input settings
     * would carry over to the next label.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();

        // Set once and never reset, so every cell gets the same 2-pixel padding.
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton organizationLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Empty spacer that keeps column 1 filled, so the inputs in column 2 line up across rows.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, c);

        // Starts the next row; the same reset sequence is repeated for each row below.
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton projectLabel = new LabelButton("Project Id or Slug:");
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
        // The options are the same MAPPERS array that the settings class searches by identifier.
        // The selected item therefore always maps back to a valid identifier on save, and a stored
        // identifier maps back to one of these items on load.
        resultFormat = new JComboBox<>(ListAProjectReleasesCommitsNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;
        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.projectIdOrSlug(projectIdOrSlug.getText());
        nodeSettings.version(version.getText());
        // The combo holds ResponseMapper objects, but only the mapper's identifier string is
        // stored.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs after all four values are copied in and before anything is written. An
        // empty field raises InvalidSettingsException, so the error reaches the user and no
        // settings are saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        // Keys missing from the settings fall back to the holder's defaults: null for the three
        // text fields.
        nodeSettings.loadSettingsFrom(settings);
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        projectIdOrSlug.setText(nodeSettings.projectIdOrSlug());
        version.setText(nodeSettings.version());
        // getResponseMapper looks up the stored identifier among MAPPERS and throws
        // NoSuchElementException if no mapper matches.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
