/*
 * Shows a one-tab Swing dialog with three labelled rows: a text field for the organization, an
 * integer spinner for the action id and a combo box for the result format. Values move between
 * these widgets and KNIME settings through a private settings object. On load, that object is
 * filled from the stored settings and each widget is set from it. On save, the widget values are
 * copied back, validated and written out. An empty organization field therefore stops the save
 * with an InvalidSettingsException.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteaspikeprotectionnotificationaction;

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
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class DeleteASpikeProtectionNotificationActionNodeDialog extends NodeDialogPane {

    /**
     * Scratch instance used only to carry values between widgets and NodeSettings. It is separate
     * from the instance the node model holds.
     */
    private final DeleteASpikeProtectionNotificationActionNodeSettings nodeSettings = //
        new DeleteASpikeProtectionNotificationActionNodeSettings();

    private JTextField organizationIdOrSlug;
    private JSpinner actionId;
    private JComboBox<ResponseMapper> resultFormat;

    DeleteASpikeProtectionNotificationActionNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is shared by every cell. Each row block resets gridx, weightx,
        // fill and anchor, because the previous row's last cell leaves them at weight 1 and
        // horizontal fill.
        var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        {
            // Each row uses three columns: a right-aligned label in column 0, an empty placeholder
            // label in column 1, and the input in column 2, which gets weight 1 and so takes any
            // extra width.
            c.gridy = 0;

            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;

            var organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
            panel.add(organizationIdOrSlugLabel, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;

            organizationIdOrSlug = new JTextField(30);
            panel.add(organizationIdOrSlug, c);
        }

        {
            c.gridy++;

            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;

            var actionIdLabel = new LabelButton("Action Id:");
            panel.add(actionIdLabel, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;

            // The minimum and maximum constants are both null, so the spinner has no bounds. It
            // starts at the default 0 and steps by 1.
            actionId = new JSpinner(new SpinnerNumberModel( //
                DeleteASpikeProtectionNotificationActionNodeSettings.ACTION_ID_DEFAULT_VALUE, //
                DeleteASpikeProtectionNotificationActionNodeSettings.ACTION_ID_MINIMUM_VALUE, //
                DeleteASpikeProtectionNotificationActionNodeSettings.ACTION_ID_MAXIMUM_VALUE, //
                Integer.valueOf(1))); //

            panel.add(actionId, c);
        }

        {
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

            // Lists MAPPERS in array order. The ResponseMapper renderer decides how each entry is
            // shown.
            resultFormat = new JComboBox<>(DeleteASpikeProtectionNotificationActionNodeSettings.MAPPERS);
            resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
            panel.add(resultFormat, c);
        }

        c.gridy++;

        return panel;
    }

    private void updateComponents() {}

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // Widget values are copied into the scratch settings before validation, so validation sees
        // what the user entered.
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        // The cast relies on the spinner holding Integer values; the model is built from Integer
        // constants and loaded from an int.
        nodeSettings.actionId(((Integer) actionId.getValue()));
        // Only the mapper's identifier string is stored, not the mapper object.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // If validation throws, the exception leaves this method before anything is written to the
        // outgoing settings.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
        throws NotConfigurableException {

        // Keys that are missing fall back to the defaults inside loadSettingsFrom.
        nodeSettings.loadSettingsFrom(settings);
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        actionId.setValue(nodeSettings.actionId());
        // getResponseMapper throws if the stored identifier matches none of MAPPERS, so loading
        // fails in that case.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }

}
