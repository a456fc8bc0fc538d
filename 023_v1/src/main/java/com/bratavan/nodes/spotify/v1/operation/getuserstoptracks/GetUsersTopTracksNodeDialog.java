/*
 * Builds the "Options" tab where the user edits the top-tracks request: time range, limit and
 * offset, each with an enabling checkbox, and the result format. The dialog keeps its own
 * GetUsersTopTracksNodeSettings instance as a staging area. loadSettingsFrom fills that instance
 * from KNIME settings and copies it into the Swing components. saveSettingsTo copies the
 * components back, validates the values and writes them out. updateComponents keeps each input's
 * enabled state in step with its checkbox, and it runs after every toggle and after every load.
 */
package com.bratavan.nodes.spotify.v1.operation.getuserstoptracks;

import com.bratavan.nodes.spotify.v1.LabelButton;
import com.bratavan.nodes.spotify.v1.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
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

/**
 * Node dialog for the "Get User's Top Tracks" node.
 */
class GetUsersTopTracksNodeDialog extends NodeDialogPane {

    /**
     * This instance is separate from the model's own instance, so values reach the model only
     * through the NodeSettings objects that are written and read.
     */
    private final GetUsersTopTracksNodeSettings nodeSettings;
    private JTextField timeRange;
    private JCheckBox timeRangeEnabled;
    private JSpinner limit;
    private JCheckBox limitEnabled;
    private JSpinner offset;
    private JCheckBox offsetEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    GetUsersTopTracksNodeDialog() {

        nodeSettings = new GetUsersTopTracksNodeSettings();

        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {

        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // The panel is a grid of rows with three columns: label button, enabling checkbox, then
        // the input. The single constraints object c is reused, so each row resets gridx, weightx,
        // fill and anchor before adding components.
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        LabelButton timeRangeLabel = new LabelButton("Time Range:");
        panel.add(timeRangeLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;

        timeRangeEnabled = new JCheckBox();
        timeRangeEnabled.addActionListener(e -> updateComponents());

        // Clicking the label flips the checkbox. JCheckBox.setSelected fires no ActionEvent, so
        // updateComponents must be called here or the input would keep its old enabled state.
        timeRangeLabel.addActionListener(e -> {
            timeRangeEnabled.setSelected(!timeRangeEnabled.isSelected());
            updateComponents();
        });

        panel.add(timeRangeEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        timeRange = new JTextField(30);
        panel.add(timeRange, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        LabelButton limitLabel = new LabelButton("Limit:");
        panel.add(limitLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;

        limitEnabled = new JCheckBox();
        limitEnabled.addActionListener(e -> updateComponents());

        limitLabel.addActionListener(e -> {
            limitEnabled.setSelected(!limitEnabled.isSelected());
            updateComponents();
        });

        panel.add(limitEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        // The range comes from the settings constants: 1 to 50, starting at 20, step 1. Because
        // the model holds Integer values, saveSettingsTo can cast getValue() to Integer.
        limit = new JSpinner(new SpinnerNumberModel(
            GetUsersTopTracksNodeSettings.LIMIT_DEFAULT_VALUE,
            GetUsersTopTracksNodeSettings.LIMIT_MINIMUM_VALUE,
            GetUsersTopTracksNodeSettings.LIMIT_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(limit, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        LabelButton offsetLabel = new LabelButton("Offset:");
        panel.add(offsetLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;

        offsetEnabled = new JCheckBox();
        offsetEnabled.addActionListener(e -> updateComponents());

        offsetLabel.addActionListener(e -> {
            offsetEnabled.setSelected(!offsetEnabled.isSelected());
            updateComponents();
        });

        panel.add(offsetEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        // SpinnerNumberModel treats the null minimum and maximum as no bound, so the offset
        // spinner starts at 0 and has no limit in either direction.
        offset = new JSpinner(new SpinnerNumberModel(
            GetUsersTopTracksNodeSettings.OFFSET_DEFAULT_VALUE,
            GetUsersTopTracksNodeSettings.OFFSET_MINIMUM_VALUE,
            GetUsersTopTracksNodeSettings.OFFSET_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(offset, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        panel.add(new LabelButton("Result Format:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;

        // Result format has no enabling checkbox, so this empty label fills the middle column and
        // keeps the combo box aligned with the other inputs.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        // The combo box holds the MAPPERS instances themselves, which lets loadSettingsFrom select
        // an entry by the object that getResponseMapper returns.
        resultFormat = new JComboBox<>(GetUsersTopTracksNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());

        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Disabling an input only greys it out; its value is kept, and saveSettingsTo still stores it.
     */
    private void updateComponents() {

        timeRange.setEnabled(timeRangeEnabled.isSelected());
        limit.setEnabled(limitEnabled.isSelected());
        offset.setEnabled(offsetEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings)
            throws InvalidSettingsException {

        // Every component is copied, including the values of disabled inputs. If validateSettings
        // throws, the method exits before anything is written to settings.
        nodeSettings.timeRange(timeRange.getText());
        nodeSettings.timeRangeEnabled(timeRangeEnabled.isSelected());
        nodeSettings.limit((Integer)limit.getValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        nodeSettings.offset((Integer)offset.getValue());
        nodeSettings.offsetEnabled(offsetEnabled.isSelected());
        // The identifier string is stored, not the mapper; loadSettingsFrom turns it back into a
        // mapper through getResponseMapper.
        nodeSettings.resultFormat(resultFormat.getItemAt(resultFormat.getSelectedIndex()).identifier());
        nodeSettings.validateSettings();

        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[]
        specs) throws NotConfigurableException {

        nodeSettings.loadSettingsFrom(settings);

        this.timeRange.setText(nodeSettings.timeRange());
        this.timeRangeEnabled.setSelected(nodeSettings.timeRangeEnabled());
        this.limit.setValue(nodeSettings.limit());
        this.limitEnabled.setSelected(nodeSettings.limitEnabled());
        this.offset.setValue(nodeSettings.offset());
        this.offsetEnabled.setSelected(nodeSettings.offsetEnabled());
        // getResponseMapper returns an element of the same static MAPPERS array the combo box was
        // built from, so this selects the matching entry.
        this.resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // The setSelected calls above fire no action events, so the enabled states are synced here
        // explicitly.
        updateComponents();
    }
}
