/*
 * Builds the Swing options tab for the top-artists request and copies values between its widgets
 * and a private settings object. Each optional query parameter gets a row with a clickable label,
 * an enable checkbox and an input. The result format row puts an empty placeholder in the checkbox
 * column so its combo box lines up with the inputs above. loadSettingsFrom fills the widgets from
 * stored settings and then refreshes which inputs are enabled. saveSettingsTo copies the widgets
 * back, validates them and writes them out.
 */
package com.bratavan.nodes.spotify.v1.operation.getuserstopartists;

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

class GetUsersTopArtistsNodeDialog extends NodeDialogPane {
    
    /**
     * Scratch buffer reused for every load and save. It keeps whatever was last copied in, so
     * saveSettingsTo must set every field before writing.
     */
    private final GetUsersTopArtistsNodeSettings nodeSettings = new GetUsersTopArtistsNodeSettings();

    private JTextField timeRange;
    private JCheckBox timeRangeEnabled;
    private JSpinner limit;
    private JCheckBox limitEnabled;
    private JSpinner offset;
    private JCheckBox offsetEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    GetUsersTopArtistsNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is changed cell by cell, and its values carry over. Each row
        // therefore resets gridx, weightx, fill and anchor before adding its label.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;

        c.anchor = GridBagConstraints.EAST;
        final var timeRangeLabel = new LabelButton("Time Range:");
        panel.add(timeRangeLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        timeRangeEnabled = new JCheckBox();
        timeRangeEnabled.addActionListener(e -> updateComponents());
        // Clicking the label flips the checkbox by hand and then refreshes enablement, because
        // setSelected does not fire the checkbox's own action listener.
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
        final var limitLabel = new LabelButton("Limit:");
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
        // Uses the settings' default of 20 and its range of 1 to 50, with a step of 1, so the
        // arrows stay inside that range.
        limit = new JSpinner(new SpinnerNumberModel(
                GetUsersTopArtistsNodeSettings.LIMIT_DEFAULT_VALUE,
                GetUsersTopArtistsNodeSettings.LIMIT_MINIMUM_VALUE,
                GetUsersTopArtistsNodeSettings.LIMIT_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(limit, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var offsetLabel = new LabelButton("Offset:");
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
        // Both bounds are null, which SpinnerNumberModel treats as unbounded, so the spinner
        // imposes no limit on the offset in either direction.
        offset = new JSpinner(new SpinnerNumberModel(
                GetUsersTopArtistsNodeSettings.OFFSET_DEFAULT_VALUE,
                GetUsersTopArtistsNodeSettings.OFFSET_MINIMUM_VALUE,
                GetUsersTopArtistsNodeSettings.OFFSET_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(offset, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Empty cell that keeps the combo box in the third column, aligned with the inputs in the
        // rows above.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Lists the settings' MAPPERS array in its declared order.
        resultFormat = new JComboBox<>(GetUsersTopArtistsNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Disables each input whose checkbox is clear. The value stays in the field and is still
     * saved, but the model leaves that query parameter out of the request.
     */
    private void updateComponents() {
        timeRange.setEnabled(timeRangeEnabled.isSelected());
        limit.setEnabled(limitEnabled.isSelected());
        offset.setEnabled(offsetEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // The int casts work because each spinner model was built from Integer constants and holds
        // Integer values.
        nodeSettings.timeRange(timeRange.getText());
        nodeSettings.timeRangeEnabled(timeRangeEnabled.isSelected());
        nodeSettings.limit((int) limit.getValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        nodeSettings.offset((int) offset.getValue());
        nodeSettings.offsetEnabled(offsetEnabled.isSelected());
        // Stores the chosen mapper's identifier string, not the mapper itself. getResponseMapper
        // turns it back into the mapper when settings are loaded or executed.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // If validation fails, InvalidSettingsException is thrown here, before anything is written
        // to the settings.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        timeRange.setText(nodeSettings.timeRange());
        timeRangeEnabled.setSelected(nodeSettings.timeRangeEnabled());
        limit.setValue(nodeSettings.limit());
        limitEnabled.setSelected(nodeSettings.limitEnabled());
        offset.setValue(nodeSettings.offset());
        offsetEnabled.setSelected(nodeSettings.offsetEnabled());
        // Selects the mapper whose identifier matches the stored result format. getResponseMapper
        // throws NoSuchElementException if no mapper matches.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Runs last so that each input's enabled state reflects the checkbox values just loaded.
        updateComponents();
    }
}
