/*
 * Builds the configuration dialog for the user-lookup node: one Options tab with a user id text
 * field and a result-format chooser, laid out in a three-column grid. When the dialog opens, KNIME
 * settings are read into a private RetrieveUserNodeSettings and copied into the widgets. When it
 * is applied, the widget values go back into that object, are validated and are written out. The
 * dialog's settings object is separate from the node model's, so the two exchange values only
 * through the NodeSettings passed in.
 */
package com.bratavan.nodes.openai.v1.operation.retrieveuser;

import com.bratavan.nodes.openai.v1.LabelButton;
import com.bratavan.nodes.openai.v1.ResponseMapper;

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

class RetrieveUserNodeDialog extends NodeDialogPane {

    /**
     * Staging copy that only converts between the widgets and NodeSettings; it is overwritten on
     * every load and every save.
     */
    private final RetrieveUserNodeSettings nodeSettings = new RetrieveUserNodeSettings();


    // Options

    private JTextField userId;

    private JComboBox<ResponseMapper> resultFormat;


    RetrieveUserNodeDialog() {

        addTab("Options", this.createOptionsPanel());

    }

    private Component createOptionsPanel() {

        // Each row has three cells: a right-aligned label that does not stretch, an empty spacer
        // label, and the input. The input gets weightx 1.0 and fills horizontally, so all extra
        // width goes to it.
        final var panel = new JPanel(new GridBagLayout()); {

            panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            final var c = new GridBagConstraints(); {

                c.insets = new Insets(2, 2, 2, 2);

                // 1st row
                c.gridy = 0;

                // 1st column
                c.gridx = 0;
                c.weightx = 0;
                c.fill = GridBagConstraints.NONE;
                c.anchor = GridBagConstraints.EAST;

                final var label = new LabelButton("User Id:");
                panel.add(label, c);
                c.gridx++;

                c.anchor = GridBagConstraints.WEST;
                panel.add(new JLabel(""), c);
                c.gridx++;

                // 3rd column
                c.weightx = 1.0;
                c.fill = GridBagConstraints.HORIZONTAL;

                this.userId = new JTextField(30);
                panel.add(this.userId, c);

                // The constraints object is reused, so gridx, weightx, fill and anchor are reset
                // below; otherwise the third column's values would still apply to the next label.
                c.gridy++;

                // 1st column
                c.gridx = 0;
                c.weightx = 0;
                c.fill = GridBagConstraints.NONE;
                c.anchor = GridBagConstraints.EAST;

                panel.add(new LabelButton("Result Format:"), c);
                c.gridx++;

                c.anchor = GridBagConstraints.WEST;
                panel.add(new JLabel(""), c);
                c.gridx++;

                // 3rd column
                c.weightx = 1.0;
                c.fill = GridBagConstraints.HORIZONTAL;

                // Built from the shared static MAPPERS array, so loadSettingsFrom can select the
                // same instance that getResponseMapper returns.
                this.resultFormat = new JComboBox<>(RetrieveUserNodeSettings.MAPPERS);
                this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
                panel.add(this.resultFormat, c);

                c.gridy++;

            }

        }

        return panel;

    }

    private void updateComponents() {

    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings)
            throws InvalidSettingsException {

        nodeSettings.userId(this.userId.getText());
        nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());


        // Validation runs before saving, so an empty user id raises InvalidSettingsException and
        // nothing is written.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);

    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {

        nodeSettings.loadSettingsFrom(settings);

        this.userId.setText(nodeSettings.userId());

        // getResponseMapper looks up the stored identifier in MAPPERS and throws
        // NoSuchElementException when none matches.
        this.resultFormat.setSelectedItem(nodeSettings.getResponseMapper());


        this.updateComponents();

    }

}
