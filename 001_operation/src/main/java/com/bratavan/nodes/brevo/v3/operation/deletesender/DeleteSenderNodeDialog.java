/*
 * Builds the Options tab of the delete-sender node dialog, with a spinner for the sender id and a
 * combo box of response mappers, and copies values between these widgets and a
 * DeleteSenderNodeSettings instance. KNIME calls loadSettingsFrom to fill the widgets from stored
 * settings and saveSettingsTo to copy them back, validate them and write them. Both paths go
 * through the nodeSettings field.
 */
package com.bratavan.nodes.brevo.v3.operation.deletesender;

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
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

@SuppressWarnings("restriction")
class DeleteSenderNodeDialog extends NodeDialogPane {

    /**
     * Working copy shared by load and save; no listeners tie it to the widgets, so values are
     * copied explicitly in each direction.
     */
    private final DeleteSenderNodeSettings nodeSettings = new DeleteSenderNodeSettings();

    private JSpinner senderId;
    private JComboBox<ResponseMapper> resultFormat;

    DeleteSenderNodeDialog() {
        // The widgets are created here, so they exist before KNIME first calls loadSettingsFrom.
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {

        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        final GridBagConstraints c = new GridBagConstraints();
        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor before adding its components.
        c.insets = new Insets(2,2,2,2);

        {
            c.gridy = 0;

            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final LabelButton senderIdLabel = new LabelButton("Sender Id:");
            panel.add(senderIdLabel, c);

            // The second column holds an empty label as a spacer between the caption and the
            // input.
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), c);

            c.gridx++;
            // Only the input column takes extra width, so resizing the dialog widens the spinner
            // and combo box rather than the captions.
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // Null minimum and maximum leave the spinner unbounded; with an Integer value and an
            // Integer step the model holds Integer values, which the cast in saveSettingsTo relies
            // on.
            senderId = new JSpinner(new SpinnerNumberModel(DeleteSenderNodeSettings.SENDER_ID_DEFAULT_VALUE,
                    DeleteSenderNodeSettings.SENDER_ID_MINIMUM_VALUE, DeleteSenderNodeSettings.SENDER_ID_MAXIMUM_VALUE,
                    Integer.valueOf(1)));
            panel.add(senderId, c);
        }
        {
            c.gridy++;

            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final LabelButton resultFormatLabel = new LabelButton("Result Format:");
            panel.add(resultFormatLabel, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // The choices are the settings class's MAPPERS entries, so every selectable identifier
            // is one that getResponseMapper can resolve.
            resultFormat = new JComboBox<>(DeleteSenderNodeSettings.MAPPERS);
            resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
            panel.add(resultFormat, c);
        }

        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // The cast holds because the spinner model stores Integer values; unboxing gives the int
        // the settings keep.
        nodeSettings.senderId(((Integer) senderId.getValue()).intValue());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so an empty or null result format makes the save throw
        // with the settings message and nothing is written.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        senderId.setValue(nodeSettings.senderId());
        // getResponseMapper returns an element of the same MAPPERS array the combo box was built
        // from, so the matching entry is selected.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
