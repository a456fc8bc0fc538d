/*
 * Builds the Options tab of the node's configuration dialog and moves values between its widgets
 * and the saved node settings. The market, limit and offset rows each have a clickable label, an
 * enable checkbox and an input, and a last row holds the result-format combo box. A private
 * settings object acts as a buffer. loadSettingsFrom fills it from the framework and copies it
 * into the widgets. saveSettingsTo copies the widgets back into it, validates, and writes it out.
 * updateComponents keeps each input's enabled state in step with its checkbox, after user clicks
 * and after loading.
 */
package com.bratavan.nodes.spotify.v1.operation.getuserssavedtracks;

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

class GetUsersSavedTracksNodeDialog extends NodeDialogPane {

    /**
     * Dialog-local buffer, separate from the model's own settings instance; the two only meet
     * through the framework's saved settings.
     */
    private final GetUsersSavedTracksNodeSettings nodeSettings = new GetUsersSavedTracksNodeSettings();

    // Options

    private JTextField market;
    /**
     * When unchecked, the matching input is greyed out but its value is still saved. The model
     * then leaves that query parameter out of the request.
     */
    private JCheckBox marketEnabled;
    private JSpinner limit;
    private JCheckBox limitEnabled;
    private JSpinner offset;
    private JCheckBox offsetEnabled;
    /**
     * Holds mapper objects rather than identifiers; saveSettingsTo stores the selected mapper's
     * identifier and loadSettingsFrom maps it back to an object.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * The panel is built here, so every widget field is non-null before the framework calls
     * loadSettingsFrom.
     */
    GetUsersSavedTracksNodeDialog() {
        super();
        addTab("Options", createOptionsPanel());
    }

    /**
     * One GridBagConstraints object is reused for every cell, so each row resets gridx, weightx,
     * fill and anchor; a skipped reset would carry the previous cell's values over. Column 0 holds
     * right-aligned labels, column 1 the checkboxes, and column 2 the inputs, which take all extra
     * width because of weightx 1.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 2, 2, 2);

        constraints.gridy = 0;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton marketLabel = new LabelButton("Market:");
        panel.add(marketLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        this.marketEnabled = new JCheckBox();
        this.marketEnabled.addActionListener(e -> this.updateComponents());
        // setSelected does not fire the checkbox's action listeners, so updateComponents must be
        // called here; otherwise clicking the label would tick the box but leave the input's
        // enabled state stale.
        marketLabel.addActionListener(e -> {
            this.marketEnabled.setSelected(!this.marketEnabled.isSelected());
            this.updateComponents();
        });
        panel.add(this.marketEnabled, constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        this.market = new JTextField(30);
        panel.add(this.market, constraints);

        constraints.gridy++;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton limitLabel = new LabelButton("Limit:");
        panel.add(limitLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        this.limitEnabled = new JCheckBox();
        this.limitEnabled.addActionListener(e -> this.updateComponents());
        limitLabel.addActionListener(e -> {
            this.limitEnabled.setSelected(!this.limitEnabled.isSelected());
            this.updateComponents();
        });
        panel.add(this.limitEnabled, constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // Spinner starts at 20, is bounded to 1..50 and steps by 1, so the dialog cannot produce a
        // limit outside that range.
        this.limit = new JSpinner(new SpinnerNumberModel(GetUsersSavedTracksNodeSettings.LIMIT_DEFAULT_VALUE,
                                                         GetUsersSavedTracksNodeSettings.LIMIT_MINIMUM_VALUE,
                                                         GetUsersSavedTracksNodeSettings.LIMIT_MAXIMUM_VALUE,
                                                         Integer.valueOf(1)));
        panel.add(this.limit, constraints);

        constraints.gridy++;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton offsetLabel = new LabelButton("Offset:");
        panel.add(offsetLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        this.offsetEnabled = new JCheckBox();
        this.offsetEnabled.addActionListener(e -> this.updateComponents());
        offsetLabel.addActionListener(e -> {
            this.offsetEnabled.setSelected(!this.offsetEnabled.isSelected());
            this.updateComponents();
        });
        panel.add(this.offsetEnabled, constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The minimum and maximum are null, which leaves SpinnerNumberModel unbounded in both
        // directions; only the default of 0 and the step of 1 apply.
        this.offset = new JSpinner(new SpinnerNumberModel(GetUsersSavedTracksNodeSettings.OFFSET_DEFAULT_VALUE,
                                                          GetUsersSavedTracksNodeSettings.OFFSET_MINIMUM_VALUE,
                                                          GetUsersSavedTracksNodeSettings.OFFSET_MAXIMUM_VALUE,
                                                          Integer.valueOf(1)));
        panel.add(this.offset, constraints);

        constraints.gridy++;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        // Empty placeholder in the checkbox column, so the combo box lines up with the other
        // inputs in column 2.
        panel.add(new JLabel(""), constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        this.resultFormat = new JComboBox<>(GetUsersSavedTracksNodeSettings.MAPPERS);
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(this.resultFormat, constraints);

        constraints.gridy++;

        return panel;
    }

    /**
     * Called after every checkbox or label toggle and at the end of loadSettingsFrom, because it
     * is the only place input enabled states are derived.
     */
    private void updateComponents() {
        this.market.setEnabled(this.marketEnabled.isSelected());
        this.limit.setEnabled(this.limitEnabled.isSelected());
        this.offset.setEnabled(this.offsetEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        this.nodeSettings.market(this.market.getText());
        this.nodeSettings.marketEnabled(this.marketEnabled.isSelected());
        this.nodeSettings.limit((Integer) this.limit.getValue());
        this.nodeSettings.limitEnabled(this.limitEnabled.isSelected());
        this.nodeSettings.offset((Integer) this.offset.getValue());
        this.nodeSettings.offsetEnabled(this.offsetEnabled.isSelected());
        this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
        this.nodeSettings.validateSettings();
        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        this.nodeSettings.loadSettingsFrom(settings);
        this.market.setText(this.nodeSettings.market());
        this.marketEnabled.setSelected(this.nodeSettings.marketEnabled());
        this.limit.setValue(this.nodeSettings.limit());
        this.limitEnabled.setSelected(this.nodeSettings.limitEnabled());
        this.offset.setValue(this.nodeSettings.offset());
        this.offsetEnabled.setSelected(this.nodeSettings.offsetEnabled());
        // getResponseMapper throws NoSuchElementException when the stored identifier matches none
        // of MAPPERS, so such settings stop the dialog from loading.
        this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
        this.updateComponents();
    }

}
