/*
 * Defines the dialog for the send-heartbeat node, with an ID text field and a result-format combo
 * box on a single Options tab. The constructor lays out both rows with GridBagLayout, and the
 * fields then mirror one SendHeartbeatNodeSettings object. On load the stored settings go into
 * that object first and then into the components; on save the component values go into the object,
 * which is validated before it writes itself to the target settings.
 */
package com.bratavan.nodes.runner.operation.sendheartbeat;

import com.bratavan.nodes.runner.LabelButton;
import com.bratavan.nodes.runner.ResponseMapper;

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

class SendHeartbeatNodeDialog extends NodeDialogPane {

    /**
     * A single instance is reused on every load and save and sits between the components and the
     * NodeSettings objects.
     */
    private final SendHeartbeatNodeSettings nodeSettings = new SendHeartbeatNodeSettings();

    private JTextField id;

    /**
     * Filled with SendHeartbeatNodeSettings.MAPPERS; the saved value is the mapper's identifier()
     * string.
     */
    private JComboBox<ResponseMapper> resultFormat;

    SendHeartbeatNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        // The 10 px empty border pads the whole panel, and each cell adds another 2 px through the
        // insets below.
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        // Label cells use weightx 0.0, no fill and EAST anchor, so labels stay at their preferred
        // size and sit right-aligned next to the inputs.
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton idLabel = new LabelButton("ID:");
        panel.add(idLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // An empty JLabel fills column 1 as a spacer between the label and the input.
        panel.add(new JLabel(""), c);
        c.gridx++;
        // With weightx 1.0 only in column 2, all extra width goes to the inputs, for example 80
        // spare pixels all widen this field.
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        id = new JTextField(30);
        panel.add(id, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add( new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(SendHeartbeatNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings)
            throws InvalidSettingsException {
        this.nodeSettings.id(id.getText());
        // The cast matches the combo's ResponseMapper items, and only the identifier string is
        // stored.
        this.nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // If validation throws InvalidSettingsException, the next line is never reached, so
        // invalid values are not written.
        this.nodeSettings.validateSettings();
        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings,
            final PortObjectSpec[] specs) throws NotConfigurableException {
        this.nodeSettings.loadSettingsFrom(settings);
        id.setText(this.nodeSettings.id());
        // The combo is not editable, so this selects an item only if one equals the returned
        // mapper; otherwise the selection stays as it was.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }

}
