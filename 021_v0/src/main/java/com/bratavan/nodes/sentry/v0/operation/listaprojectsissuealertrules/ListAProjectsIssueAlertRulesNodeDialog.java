/*
 * Builds a one-tab Swing dialog with three labelled rows, two text fields for the organization and
 * project identifiers and a combo box of response mappers, and moves their values to and from a
 * settings holder. On save, the field texts and the selected mapper's identifier are copied into
 * the holder, which is validated before it writes to the node settings, so an empty field makes
 * saving fail. On load, the holder reads the stored settings first and the widgets are then filled
 * from it.
 */
package com.bratavan.nodes.sentry.v0.operation.listaprojectsissuealertrules;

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
 * <code>NodeDialog</code> for the "ListAProjectsIssueAlertRules" Node.
 * List a project's issue alert rules
 *
 * This node dialog derives from {@link NodeDialogPane} and thus allows
 * creation of just about any dialog imaginable.
 */
@SuppressWarnings("serial")
class ListAProjectsIssueAlertRulesNodeDialog extends NodeDialogPane {

    /**
     * The dialog's own settings instance acts as a staging area between the widgets and
     * NodeSettings. It is separate from the model's instance, and the two only meet through saved
     * settings.
     */
    private final ListAProjectsIssueAlertRulesNodeSettings nodeSettings = new ListAProjectsIssueAlertRulesNodeSettings();

    private JTextField organizationIdOrSlug;
    private JTextField projectIdOrSlug;
    private JComboBox<ResponseMapper> resultFormat;

    ListAProjectsIssueAlertRulesNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {

        var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell, so each row must reset gridx, weightx,
        // fill and anchor. Without that, a label would inherit the stretching of the input added
        // before it.
        var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;

        // Each row spans three grid columns: a right-aligned label at 0, an empty label at 1, and
        // at 2 the input, which takes all extra width (weightx 1, horizontal fill).
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationIdOrSlugLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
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
        final var projectIdOrSlugLabel = new LabelButton("Project Id or Slug:");
        panel.add(projectIdOrSlugLabel, c);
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
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The entries follow the order of MAPPERS, so the table mapper comes first. The renderer
        // decides how each mapper is shown in the list.
        resultFormat = new JComboBox<>(ListAProjectsIssueAlertRulesNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    private void updateComponents() {
        // nothing to do since there are no dependencies
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.projectIdOrSlug(projectIdOrSlug.getText());
        // The mapper's identifier is stored rather than its index, and getResponseMapper later
        // matches that identifier back to an entry of the same array.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        // Validation runs before anything is written, so an empty identifier aborts the save with
        // InvalidSettingsException and nothing is added to the settings.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        projectIdOrSlug.setText(nodeSettings.projectIdOrSlug());
        // The mapper comes from the same MAPPERS array the combo box was built from, so the
        // matching entry is selected. If the stored identifier matches no mapper,
        // getResponseMapper throws and the dialog does not open.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
