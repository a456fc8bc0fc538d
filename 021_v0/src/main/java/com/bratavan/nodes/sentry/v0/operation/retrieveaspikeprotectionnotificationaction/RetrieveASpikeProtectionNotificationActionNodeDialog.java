/*
 * Gives the node a Swing options tab for its three settings: the organization id or slug, the
 * action id and the result format. Each row has a label, an empty spacer and an input widget.
 * Opening the dialog reads the stored settings into a private settings object and copies them into
 * the widgets. Pressing OK goes the other way: widget values are copied back into that object,
 * checked, and then written out. The settings object is therefore a scratch buffer between the
 * settings store and the widgets, and holds no state of its own across dialog sessions.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveaspikeprotectionnotificationaction;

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

class RetrieveASpikeProtectionNotificationActionNodeDialog extends NodeDialogPane {
    /**
     * A separate instance from the one the node model holds. Values reach the model only through
     * the settings that saveSettingsTo writes and the model later loads.
     */
    private final RetrieveASpikeProtectionNotificationActionNodeSettings nodeSettings = new RetrieveASpikeProtectionNotificationActionNodeSettings();

    private JTextField organizationIdOrSlug;
    private JSpinner actionId;
    private JComboBox<ResponseMapper> resultFormat;

    RetrieveASpikeProtectionNotificationActionNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        GridBagConstraints constraints = new GridBagConstraints();
        // GridBagLayout copies the constraints when a component is added, so one constraints
        // object is changed and reused for every cell. Each row resets gridx, weightx, fill and
        // anchor before adding its label.
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridy = 0;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationIdOrSlugLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        // The empty label fills the middle column, so the input widget always lands in column 2
        // and takes all extra width through weightx 1.
        panel.add(new JLabel(""), constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, constraints);

        constraints.gridy++;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton actionIdLabel = new LabelButton("Action Id:");
        panel.add(actionIdLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // Both bounds are null, and a SpinnerNumberModel with null bounds does not limit the
        // value, so any int can be entered; the step is 1 and the start value is 0.
        actionId = new JSpinner(
            new SpinnerNumberModel(RetrieveASpikeProtectionNotificationActionNodeSettings.ACTION_ID_DEFAULT_VALUE,
                    RetrieveASpikeProtectionNotificationActionNodeSettings.ACTION_ID_MINIMUM_VALUE,
                    RetrieveASpikeProtectionNotificationActionNodeSettings.ACTION_ID_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(actionId, constraints);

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
        // Lists exactly the entries of MAPPERS. With the one mapper there, a combo box built from
        // a non-empty array starts with that item selected, so the cast in saveSettingsTo receives
        // a ResponseMapper.
        resultFormat = new JComboBox<>(RetrieveASpikeProtectionNotificationActionNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, constraints);

        constraints.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.actionId((int) actionId.getValue());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        actionId.setValue(nodeSettings.actionId());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
