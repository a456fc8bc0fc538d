/*
 * Builds a one-tab Swing options panel for choosing a process id and a result format, and moves
 * those two values between the panel and the KNIME node settings. Loading reads the stored
 * settings into a private GetProcessNodeSettings instance and copies them onto the spinner and
 * combo box. Saving goes the other way: it copies the widget values into that instance, validates
 * it, and writes it out. The constructor builds the panel, so both widgets exist before the
 * framework calls load or save.
 */
package com.bratavan.nodes.brevo.v3.operation.getprocess;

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

/** The node dialog for the “Get process” node. */
class GetProcessNodeDialog extends NodeDialogPane {

    /**
     * This settings instance belongs to the dialog alone. Values reach the node model only through
     * the NodeSettings objects written in saveSettingsTo and read in loadSettingsFrom.
     */
    private final GetProcessNodeSettings nodeSettings = new GetProcessNodeSettings();

    private JSpinner processId;

    private JComboBox<ResponseMapper> resultFormat;

    GetProcessNodeDialog() {
        this.addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell. Each row therefore resets gridx,
        // weightx, fill and anchor explicitly so values from the previous cell do not carry over.
        final var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var processIdLabel = new LabelButton("Process Id:");
        panel.add(processIdLabel, c);

        c.gridx++; // Leave column empty (so that label and spinner are closer).
        c.anchor = GridBagConstraints.WEST; // Instead, place label on the left side.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The minimum and maximum constants are null, which SpinnerNumberModel treats as no bound.
        // The default value is an Integer, so the spinner's value stays an Integer and the cast in
        // saveSettingsTo holds.
        processId = new JSpinner(new SpinnerNumberModel(
            GetProcessNodeSettings.PROCESS_ID_DEFAULT_VALUE,
            GetProcessNodeSettings.PROCESS_ID_MINIMUM_VALUE,
            GetProcessNodeSettings.PROCESS_ID_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(processId, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);

        c.gridx++; // Leave column empty (so that label and combo-box are closer).
        c.anchor = GridBagConstraints.WEST; // Instead, place label on the left side.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo box lists the same MAPPERS array that GetProcessNodeSettings searches. That
        // lets the mapper returned by getResponseMapper be selected directly when loading.
        resultFormat = new JComboBox<>(GetProcessNodeSettings.MAPPERS);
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

        // The spinner value is unboxed from Integer. With unbounded limits, any int the user types
        // is accepted.
        nodeSettings.processId((int) processId.getValue());
        // Only the mapper's identifier string is stored, not the mapper object. getResponseMapper
        // later turns it back into a mapper by comparing identifiers.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before writing, so an empty result format makes the dialog refuse to
        // save instead of storing an invalid configuration.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings,
                                    final PortObjectSpec[] specs)
        throws NotConfigurableException {

        nodeSettings.loadSettingsFrom(settings);

        processId.setValue(nodeSettings.processId());
        // getResponseMapper throws if the stored identifier matches no entry in MAPPERS, and the
        // dialog would then fail to open.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
