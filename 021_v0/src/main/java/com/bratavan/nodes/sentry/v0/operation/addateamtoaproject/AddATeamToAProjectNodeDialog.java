/*
 * Builds the configuration dialog for the add-team-to-project node: a single Options tab with
 * three text fields for the organization, project and team identifiers and a combo box for the
 * result format. Values move between the Swing components and a private settings object, which
 * reads and writes the framework's NodeSettings. Loading copies stored values into the widgets.
 * Saving copies widget values back, validates them and only then writes them out.
 */
package com.bratavan.nodes.sentry.v0.operation.addateamtoaproject;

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
 * <code>NodeDialog</code> for the "AddATeamToAProject" Node.
 * Add a Team to a Project.
 */
@SuppressWarnings("java:S110")
class AddATeamToAProjectNodeDialog extends NodeDialogPane {

    /**
     * Kept apart from the node model's own settings instance; the two exchange values only through
     * the NodeSettings objects passed to load and save.
     */
    private final AddATeamToAProjectNodeSettings nodeSettings = new AddATeamToAProjectNodeSettings();

    private JTextField organizationIdOrSlug;
    private JTextField projectIdOrSlug;
    private JTextField teamIdOrSlug;
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New dialog pane for configuring the node.
     */
    AddATeamToAProjectNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out four rows on a GridBagLayout, each with a right-aligned label in column 0, an empty
     * spacer label in column 1 and a horizontally stretching input in column 2. The one
     * constraints object is changed between adds, so each row resets gridx, weightx, fill and
     * anchor before placing its label.
     */
    private Component createOptionsPanel() {
        var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;

        // Organization ID or Slug
        c.gridx = 0;
        c.weightx = 0;
                c.fill = GridBagConstraints.NONE;
                c.anchor = GridBagConstraints.EAST;
        var organizationLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label keeps the middle column occupied, so every row has the same three-column
        // shape.
        panel.add(new JLabel(""), c);

        c.gridx++;
        // Only the input column takes extra width, so widening the dialog stretches the fields and
        // leaves the labels at their natural size.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, c);
        // Advancing gridy starts the next row; without it the next row's components would be
        // placed into the same cells as this one.
        c.gridy++;

        // Project ID or Slug
        c.gridx = 0;
        c.weightx = 0;
                c.fill = GridBagConstraints.NONE;
                c.anchor = GridBagConstraints.EAST;
        var projectLabel = new LabelButton("Project Id or Slug:");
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

        // Team ID or Slug
        c.gridx = 0;
        c.weightx = 0;
                c.fill = GridBagConstraints.NONE;
                c.anchor = GridBagConstraints.EAST;
        var teamLabel = new LabelButton("Team Id or Slug:");
        panel.add(teamLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        teamIdOrSlug = new JTextField(30);
        panel.add(teamIdOrSlug, c);
        c.gridy++;

        // Result Format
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
        // Offers the mappers in MAPPERS order, so the table mapper is listed first; the renderer
        // decides how each mapper is shown.
        resultFormat = new JComboBox<>(AddATeamToAProjectNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // Copies the widget text into the settings; an empty field becomes an empty string, which
        // validateSettings rejects.
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.projectIdOrSlug(projectIdOrSlug.getText());
        nodeSettings.teamIdOrSlug(teamIdOrSlug.getText());
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        // Validating before writing makes the save throw InvalidSettingsException when any
        // required value is missing, so nothing is written to settings in that case.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        projectIdOrSlug.setText(nodeSettings.projectIdOrSlug());
        teamIdOrSlug.setText(nodeSettings.teamIdOrSlug());
        // Selects the mapper whose identifier matches the stored format; getResponseMapper throws
        // NoSuchElementException when no mapper matches the stored identifier.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}
