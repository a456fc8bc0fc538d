/*
 * Builds the Swing "Options" tab for this node and copies values between its widgets and a
 * GetResellerChildsNodeSettings holder. Limit and offset each pair a spinner with an enable
 * checkbox, and updateComponents greys out a spinner while its checkbox is cleared. It runs after
 * every toggle and after every load. loadSettingsFrom reads the stored NodeSettings into the
 * holder and then pushes the values into the widgets. saveSettingsTo goes the other way, and it
 * validates before writing, so a dialog state that fails validation is not stored.
 */
package com.bratavan.nodes.brevo.v3.operation.getresellerchilds;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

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
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class GetResellerChildsNodeDialog extends NodeDialogPane {
    /**
     * Staging buffer between the widgets and NodeSettings; both load and save pass through it, so
     * its values only mirror the widgets right after one of those calls.
     */
    private final GetResellerChildsNodeSettings nodeSettings = new GetResellerChildsNodeSettings();
    private JSpinner limit;
    private JCheckBox limitEnabled;
    private JSpinner offset;
    private JCheckBox offsetEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    GetResellerChildsNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out a three-column grid, one row per option: a right-aligned label, an enable checkbox,
     * and then the input, which takes all spare width through weightx 1.
     */
    private Component createOptionsPanel() {
        final var panel = new JPanel(new GridBagLayout());

        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        var c = new GridBagConstraints();

        c.insets = new Insets(2, 2, 2, 2);

        // Limit (optional)
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // Clicking the label toggles the checkbox, so the label acts as a larger click target.
        final var limitLabel = new LabelButton("Limit:");
        panel.add(limitLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.limitEnabled = new JCheckBox();
        this.limitEnabled.addActionListener(e -> updateComponents());
        // setSelected does not fire the checkbox's ActionListener, so this handler has to call
        // updateComponents itself, or the spinner would stay in its old enabled state.
        limitLabel.addActionListener(e -> {
            this.limitEnabled.setSelected(!this.limitEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.limitEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Bounded from 0 to 20 with a start value of 10 and a step of 1. The values are Integer,
        // which is what lets saveSettingsTo cast getValue() to Integer.
        this.limit = new JSpinner(new SpinnerNumberModel(/* value */ GetResellerChildsNodeSettings.LIMIT_DEFAULT_VALUE,
                                                         /* minimum */ GetResellerChildsNodeSettings.LIMIT_MINIMUM_VALUE,
                                                         /* maximum */ GetResellerChildsNodeSettings.LIMIT_MAXIMUM_VALUE,
                                                         /* stepSize */ Integer.valueOf(1)));
        panel.add(this.limit, c);

        // Offset (optional)
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var offsetLabel = new LabelButton("Offset:");
        panel.add(offsetLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.offsetEnabled = new JCheckBox();
        this.offsetEnabled.addActionListener(e -> updateComponents());
        offsetLabel.addActionListener(e -> {
            this.offsetEnabled.setSelected(!this.offsetEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.offsetEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The offset minimum and maximum are null, which SpinnerNumberModel treats as unbounded in
        // both directions; the start value is 0.
        this.offset = new JSpinner(new SpinnerNumberModel(/* value */ GetResellerChildsNodeSettings.OFFSET_DEFAULT_VALUE,
                                                          /* minimum */ GetResellerChildsNodeSettings.OFFSET_MINIMUM_VALUE,
                                                          /* maximum */ GetResellerChildsNodeSettings.OFFSET_MAXIMUM_VALUE,
                                                          /* stepSize */ Integer.valueOf(1)));
        panel.add(this.offset, c);

        // Result Format (mandatory)
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var resultFormatLabel = new LabelButton("Result Format:");
        panel.add(resultFormatLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // An empty placeholder fills the checkbox column so the combo box lands in the third
        // column, aligned with the spinners; result format has no enable toggle.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo holds the same ResponseMapper instances as MAPPERS, so the instance that
        // getResponseMapper returns during loading matches one of these items.
        this.resultFormat = new JComboBox<>(GetResellerChildsNodeSettings.MAPPERS);
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(this.resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Only editability follows the checkbox; a disabled spinner keeps its value, and
     * saveSettingsTo still stores that value alongside the cleared flag.
     */
    private void updateComponents() {
        this.limit.setEnabled(this.limitEnabled.isSelected());
        this.offset.setEnabled(this.offsetEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        this.nodeSettings.limit(((Integer) this.limit.getValue()).intValue());
        this.nodeSettings.limitEnabled(this.limitEnabled.isSelected());
        this.nodeSettings.offset(((Integer) this.offset.getValue()).intValue());
        this.nodeSettings.offsetEnabled(this.offsetEnabled.isSelected());
        // Stores the mapper's identifier, not the mapper itself; getResponseMapper turns it back
        // into an instance.
        this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());

        // Throws InvalidSettingsException when the result format identifier is null or empty,
        // before anything reaches the NodeSettingsWO.
        this.nodeSettings.validateSettings();

        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        this.nodeSettings.loadSettingsFrom(settings);

        this.limit.setValue(this.nodeSettings.limit());
        this.limitEnabled.setSelected(this.nodeSettings.limitEnabled());
        this.offset.setValue(this.nodeSettings.offset());
        this.offsetEnabled.setSelected(this.nodeSettings.offsetEnabled());
        // getResponseMapper throws NoSuchElementException if the stored identifier matches no
        // entry in MAPPERS.
        this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());

        // The setSelected calls above fire no ActionEvent, so spinner enablement has to be synced
        // here explicitly.
        updateComponents();
    }
}
