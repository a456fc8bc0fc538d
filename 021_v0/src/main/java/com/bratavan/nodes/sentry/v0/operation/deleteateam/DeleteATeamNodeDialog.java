/*
 * Builds the node's Options tab, with two text fields for the organization and team and a combo
 * box of response mappers, and moves their values to and from the stored node settings. A private
 * settings object sits between the widgets and the framework. On save, the widget values are
 * copied into it, validated, and then written out. On load, it is filled from the stored settings
 * first and then copied back into the widgets.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteateam;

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

class DeleteATeamNodeDialog extends NodeDialogPane {

    /**
     * This is a working copy only. It is overwritten on every load and refilled from the widgets
     * on every save, so it never holds state between dialog openings.
     */
    private final DeleteATeamNodeSettings nodeSettings = new DeleteATeamNodeSettings();

    private JTextField organizationIdOrSlug;
    private JTextField teamIdOrSlug;
    private JComboBox<ResponseMapper> resultFormat;

    DeleteATeamNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton organizationIdOrSlugLabel =
            new LabelButton("Organization Id or Slug:");
        panel.add(organizationIdOrSlugLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Each row has three grid columns: a right-aligned label, this empty placeholder, and the
        // input. Only the input gets weightx 1.0, so it takes all extra width when the dialog is
        // resized.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton teamIdOrSlugLabel = new LabelButton("Team Id or Slug:");
        panel.add(teamIdOrSlugLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        teamIdOrSlug = new JTextField(30);
        panel.add(teamIdOrSlug, c);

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
        // The choices are the shared MAPPERS array. The dialog therefore offers exactly the
        // formats that the settings lookup can resolve.
        resultFormat = new JComboBox<>(DeleteATeamNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * This is called at the end of loading so that future dependent widget state has a hook. It
     * currently changes nothing.
     */
    private void updateComponents() {
        // no op
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.teamIdOrSlug(teamIdOrSlug.getText());
        // Only the mapper's identifier string is stored, not the mapper object. On load it is
        // resolved back through getResponseMapper.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing. An empty organization or team field throws
        // InvalidSettingsException, so nothing is saved and the dialog stays open.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, PortObjectSpec[] specs)
        throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        teamIdOrSlug.setText(nodeSettings.teamIdOrSlug());
        // If the stored identifier matches no entry in MAPPERS, getResponseMapper throws before
        // the combo box is touched.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}
