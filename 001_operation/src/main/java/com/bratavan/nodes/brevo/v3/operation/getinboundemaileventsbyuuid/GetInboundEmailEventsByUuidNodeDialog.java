/*
 * Builds the node's Options tab, with a text field for the uuid and a combo box of response
 * mappers, and copies values between these widgets and a settings object. loadSettingsFrom fills
 * the settings object from KNIME and then fills the widgets from it. saveSettingsTo goes the other
 * way and validates before writing, so an empty uuid stops the save with an
 * InvalidSettingsException.
 */
package com.bratavan.nodes.brevo.v3.operation.getinboundemaileventsbyuuid;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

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

// opens a dialog with parameters to be set by the user
class GetInboundEmailEventsByUuidNodeDialog extends NodeDialogPane {

    /**
     * Working copy of the settings, used only to carry values between the widgets and the KNIME
     * settings.
     */
    private final GetInboundEmailEventsByUuidNodeSettings nodeSettings = new GetInboundEmailEventsByUuidNodeSettings();

    private JTextField uuid;
    private JComboBox<ResponseMapper> resultFormat;

    GetInboundEmailEventsByUuidNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor. Each row has a right-aligned label, an empty spacer label and then a field
        // that stretches horizontally.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton uuidLabel = new LabelButton("Uuid:");
        panel.add(uuidLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        uuid = new JTextField(30);
        panel.add(uuid, c);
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
        // The combo box holds the mapper objects themselves, and the renderer set below decides
        // how each one is displayed.
        resultFormat = new JComboBox<>(GetInboundEmailEventsByUuidNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.uuid(uuid.getText());
        // The selected item is cast back to ResponseMapper, and only its identifier string is
        // stored.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before saveSettingsTo, so a failed check throws and nothing is written.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        uuid.setText(nodeSettings.uuid());
        // getResponseMapper returns an element of the same MAPPERS array the combo box was built
        // from, so it matches an entry; an unknown stored format throws instead.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
