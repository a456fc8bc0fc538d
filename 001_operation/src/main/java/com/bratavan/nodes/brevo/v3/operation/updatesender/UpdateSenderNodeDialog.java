/*
 * Builds the node's one-tab configuration dialog for editing a sender id, an optional JSON request
 * body and a result format. Its own UpdateSenderNodeSettings instance sits between the widgets and
 * the stored settings. loadSettingsFrom fills that instance and copies its values into the
 * widgets. saveSettingsTo copies the widgets back, validates, then writes. The body editor's
 * enabled state follows the checkbox through updateComponents, which runs on every toggle and
 * after loading.
 */
package com.bratavan.nodes.brevo.v3.operation.updatesender;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class UpdateSenderNodeDialog extends NodeDialogPane {

    /**
     * The dialog's own settings object, separate from the one the model holds, so values move
     * through it between the widgets and the NodeSettings.
     */
    private final UpdateSenderNodeSettings nodeSettings = new UpdateSenderNodeSettings();

    private JSpinner senderId;
    private RTextScrollPane body;
    private JCheckBox bodyEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    UpdateSenderNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out three rows in a three-column GridBag: a right-aligned label, a middle column, and
     * an editor that takes all spare width (weightx 1). The one constraints object c is reused, so
     * each new row resets gridx, weightx, fill and anchor before adding.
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
        LabelButton senderIdLabel = new LabelButton("Sender Id:");
        panel.add(senderIdLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills column 1 so the spinner lands in column 2, lined up with the body
        // editor below.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // SpinnerNumberModel treats the null minimum and maximum from the settings as no bound, so
        // any int can be entered, stepping by 1 from the default 0.
        senderId = new JSpinner(new SpinnerNumberModel(
                UpdateSenderNodeSettings.SENDER_ID_DEFAULT_VALUE,
                UpdateSenderNodeSettings.SENDER_ID_MINIMUM_VALUE,
                UpdateSenderNodeSettings.SENDER_ID_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(senderId, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        bodyEnabled = new JCheckBox();
        bodyEnabled.addActionListener(e -> updateComponents());
        // Clicking the label toggles the checkbox in code, and setSelected fires no ActionEvent,
        // so updateComponents has to be called here as well.
        bodyLabel.addActionListener(e -> {
            bodyEnabled.setSelected(!bodyEnabled.isSelected());
            updateComponents();
        });
        panel.add(bodyEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
        bodyTextArea.setCodeFoldingEnabled(true);
        bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        bodyTextArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(bodyTextArea);
        // The editor starts at 400x300. Fill is horizontal only, so the height stays at this
        // preferred value.
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, c);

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
        // The combo holds the MAPPERS instances themselves, so selecting the result of
        // getResponseMapper when loading matches an entry. The array is non-empty, so the first
        // mapper starts selected.
        resultFormat = new JComboBox<>(UpdateSenderNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Only the scroll pane's enabled flag changes. The text is kept and saved whatever the
     * checkbox state.
     */
    private void updateComponents() {
        body.setEnabled(bodyEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // The spinner model was built from Integer values, so the cast holds and the value unboxes
        // into the int setter.
        nodeSettings.senderId((Integer) senderId.getValue());
        nodeSettings.body(body.getTextArea().getText());
        nodeSettings.bodyEnabled(bodyEnabled.isSelected());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validating before writing means an empty result format throws InvalidSettingsException,
        // so this call writes nothing.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        senderId.setValue(nodeSettings.senderId());
        body.getTextArea().setText(nodeSettings.body());
        bodyEnabled.setSelected(nodeSettings.bodyEnabled());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Runs after the checkbox is restored so the editor's enabled state matches the loaded
        // bodyEnabled value.
        updateComponents();
    }

}
